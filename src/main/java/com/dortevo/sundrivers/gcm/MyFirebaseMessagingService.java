/*
 * Receives Firebase Cloud Messaging events for the rider app. A new device token is saved locally
 * and, when a user row exists in the local database, posted to the backend. An incoming data
 * message is parsed, and its title picks a ride status that is shown as a notification and sent as
 * a local "MyData" broadcast with a "status" extra. sendPushNotification(JSONObject) routes by
 * title to the two-string overload, which builds the notification on the "notification_channel"
 * channel. getVehicleInfo and getVehicleInfo_arrived fetch a vehicle record over Volley and fill
 * custom RemoteViews layouts from it. Every notify call here uses id 1, so each new notification
 * replaces the one shown before.
 */
package com.dortevo.sundrivers.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dortevo.sundrivers.Activities.MainActivity;
import com.dortevo.sundrivers.Activities.RatingActivity;
import com.dortevo.sundrivers.Activities.SplashActivity;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Expanded layout rebuilt in each vehicle response callback; it is a field that is overwritten
     * every time, so only the most recently built layout is held.
     */
    RemoteViews contentViewBig;
    private static final String TAG = "MyFirebaseMsgService";

    private LocalBroadcastManager broadcaster;
    /**
     * Local database helper; getUserCount decides whether a token goes to the server, and getuser
     * supplies the user id it is sent for.
     */
    DataHelper dbHelper = new DataHelper(this);

    SharedPreferences sharedpreferences;

    @Override
    public void onNewToken(String s) {
        storeToken(s);
        super.onNewToken(s);
    }

    /**
     * The token is always saved through SharedPrefManager, so it is kept even when nobody is
     * logged in. The server is told only when at least one user row exists, because
     * Sendtokenserver needs that row's id for its URL.
     */
    private void storeToken(String token) {
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
        if (dbHelper.getUserCount() > 0) {
            Sendtokenserver(token);
        }
    }

    /**
     * Sends {"deviceId": token} by POST to the customer update endpoint, filtered by the stored
     * user id. The request is queued on the shared Volley queue and runs asynchronously. Success
     * and failure are only logged, so a failed update is not retried here.
     */
    public void Sendtokenserver(String gettoken) {
        Cursor cursor = dbHelper.getuser();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("deviceId", gettoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String uid = "";
        // The loop runs to the last row, so uid ends as column 1 of the final user row. With no
        // rows, uid stays empty and the URL ends with an empty id.
        if (cursor.moveToFirst()) {
            do {
                uid = cursor.getString(1);

            } while (cursor.moveToNext());
            cursor.close();
        }
        Log.d("tokenUpdate_userId", uid);
        String url = "https://office.example/api/Customers/update?where[id]=" + uid;
        Log.i(" push 2 token ---->>", url);
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("tokenUpdate_Response", response.toString());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Appending "" makes a null error message log as the text null.
                Log.d("tokenUpdate_Response", error.getMessage() + "");

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the request body as JSON; the body itself is the jsonBody passed to the
                // constructor above.
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonreq, "string_sendtoken");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // sendPushNotification(JSONObject) needs this broadcaster. The service lifecycle runs
        // onCreate before any message callback.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     *
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "received");

        Intent intent = new Intent(this, MainActivity.class);
        Intent intent1 = new Intent(this, RatingActivity.class);
        JSONObject mainObject = new JSONObject();

        // Only payloads whose map text is longer than 7 characters are handled. An empty data map
        // prints as "{}" and is skipped without any log.
        if (remoteMessage.getData().toString().length()>7) {
            try {

                String json = remoteMessage.getData().toString();
                // Drops the first six characters and the final character of the map text, then
                // parses the rest as a JSON object whose "message" member becomes mainObject. A
                // parse failure is printed and processing goes on with mainObject left empty.
                json = json.substring(6, json.length() - 1);
                JSONObject obj = new JSONObject(json);
                mainObject = obj.getJSONObject("message");
                Log.d(" LastBookingResponse mainObject", mainObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (remoteMessage.getData().size() > 0){// Check if message contains a data payload.

                Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

                try {
                    // The whole data map text is parsed again, this time expecting a top-level
                    // "data" object with "title", "message" and "image" strings. getString throws
                    // if any of them is absent; the catch below then logs it, and no notification
                    // or broadcast follows.
                    JSONObject json = new JSONObject(remoteMessage.getData().toString());
                    JSONObject data = json.getJSONObject("data");
                    String title = data.getString("title");
                    String message = data.getString("message");
                    String imageUrl = data.getString("image");
                    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, not only
                    // when it is next used; the lock is let go once the notification is out.
                    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                    wakeLock.acquire();
                    // sendPushNotification catches its own exceptions, so once the lock is held
                    // the release below is reached.
                    sendPushNotification(json);
                    wakeLock.release();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }else {
                Log.d(" LastBookingResponse mainObject empty", mainObject.toString());
            }
        }
    }



    /**
     * Posts a notification whose tap opens SplashActivity with CLEAR_TOP, and FLAG_ONE_SHOT lets
     * that PendingIntent be sent only once. On Android 8 and later the channel is created just
     * before notify, because a notification posted to a channel that does not exist is not shown.
     */
    private void sendPushNotification(String title,String message) {

        Intent intent1 = new Intent(this, SplashActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notification_channel");
        // In the vibrate pattern the first value is the wait before vibrating, and the rest
        // alternate on and off, all in milliseconds. setOnlyAlertOnce stops sound and vibration
        // when a notification with the same id is updated.
        builder.setSmallIcon(R.drawable.sun_cabs_logo)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true).setContentIntent(pendingIntent1);
        // On API 16 and later the custom push_notification layout takes the place of the standard
        // title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder = builder.setContent(getCustomDesign(title, message));
        } else {
            builder = builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.sun_cabs_logo);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves that channel's importance as it
            // is, so repeating this call on every notification keeps the first settings.
            NotificationChannel notificationChannel = new NotificationChannel("notification_channel", "web_app", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Id 1 is shared with getVehicleInfo, so this replaces any ride notification still on
        // screen.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Fills push_notification with the given title, message and app logo. An empty message leaves
     * that text view blank.
     */
    private RemoteViews getCustomDesign(String title, String message){
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.push_notification);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message,  message);
        remoteViews.setImageViewResource(R.id.icon, R.drawable.sun_cabs_logo);
        return remoteViews;
    }

    /**
     * Shows a notification and broadcasts the ride status for the received FCM message.
     *
     * @param json FCM message body received.
     */
    private void sendPushNotification(JSONObject json) {
        Log.e(TAG, "Notification JSON 1 LastBookingResponse " + json.toString());

        try {

            //getting the json data
            JSONObject data = json.getJSONObject("data");
            // Titles are matched exactly, including case. Only the cancelled status accepts two
            // spellings, and any other title falls through to the final log.
            if (data.optString("title").equals("Your Ride Has Accepted")) {
                sendPushNotification("Your ride has accepted","Please check your ride details");
                // Receivers registered for the "MyData" action through LocalBroadcastManager get
                // the status. The broadcast stays inside this app's process.
                Intent intent = new Intent("MyData");
                intent.putExtra("status","Accepted");
                broadcaster.sendBroadcast(intent);
                Log.e(TAG, "Notification JSON 2 LastBookingResponse " + json.toString());
            } else if (data.optString("title").equals("Your Ride Has Cancelled")||data.optString("title").equals("Your ride has cancelled")) {
                sendPushNotification("Your Ride Has Cancelled","");
                Intent intent = new Intent("MyData");
                intent.putExtra("status","Cancelled");
                broadcaster.sendBroadcast(intent);
            }
            else if (data.optString("title").equals("Your Sundrivers Has Arrived")) {

                sendPushNotification("Your Sundrivers Has Arrived","");
                Intent intent = new Intent("MyData");
                intent.putExtra("status","Arrived");
                broadcaster.sendBroadcast(intent);
            }
            else if (data.optString("title").equals("Scheduled Ride Information")) {

                // Scheduled rides post no notification and report "OntheWay", the same status the
                // completed branch sends.
                Intent intent = new Intent("MyData");
                intent.putExtra("status","OntheWay");
                broadcaster.sendBroadcast(intent);
            }

            else if (data.optString("title").equals("Your Ride has Completed")) {

                Log.d("WhenAppCompleted ","Completed");
                // If data has no "message" object this is null. The optString calls below then
                // throw and the outer catch logs it, so nothing is saved, notified or broadcast.
                JSONObject rideCompleted = data.optJSONObject("message");
                Intent intent = new Intent("MyData");
                intent.putExtra("status","OntheWay");
                // Writes to the "MyPref" file. The customer and booking ids are blanked, the raw
                // data text is kept under "MyData", and tripstatus is reset to "newBooking". The
                // trip and driver ids from the message are stored twice, under the plain keys and
                // the "completed" keys.
                SharedPreferences.Editor editor = getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                editor.putString("customerId", "");
                editor.putString("MyData", data + "");
                editor.putString("tripstatus", "newBooking");
                editor.putString("TripId", rideCompleted.optString("TripId"));
                editor.putString("DriverId", rideCompleted.optString("DriverId"));
                editor.putString("completedDRIVERID", rideCompleted.optString("DriverId"));
                editor.putString("completedTripID", rideCompleted.optString("TripId"));
                editor.putString("completedBookingID", "");
                sendPushNotification("Your Ride has Completed"," Choose Your Payment Mode Cash or Online");
                editor.putBoolean("tripCompletionStatus",true);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
                // Sent after apply, so a receiver reading MyPref already sees the completed-trip
                // values.
                broadcaster.sendBroadcast(intent);
            }
            else {
                Log.d("ifExecuted","No");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Fetches the vehicle by id with its make and driver included, then posts an expanded
     * confirmed-ride notification with the plate, the car, car and driver photos, and the given
     * driver name. The one-element arrays exist because the anonymous listener can only capture
     * effectively final locals; the arrays let the callback store values.
     */
    public void getVehicleInfo(final String vehicleId, final String driverName){
        final String[] Plateno = new String[1];
        final String[] carbrand = new String[1];
        final String[] carimg = new String[1];
        final String[] driverimg = new String[1];
        // Starts as an empty object, so optString on it returns "" when the vehicle record has no
        // driver.
        final JSONObject[] driver = {new JSONObject()};
        // filter[include] appears twice, once for the make and once for the driver.
        String vehicleUrl = "https://office.example/api/"+"Vehicles?filter[include]=make&filter[where][id]="+vehicleId+"&filter[include]=driver";
        Log.d("vehicleUrl", vehicleUrl);
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, vehicleUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // An empty response array makes getJSONObject(0) throw. The catch
                            // leaves jsonObject empty, so the fields below become empty strings
                            // and each image URL ends at the uploads folder.
                            jsonObject = response.getJSONObject(0);
                            if(jsonObject.has("driver")){
                                driver[0] = jsonObject.getJSONObject("driver");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("VehicleResponseByid", response.toString());
                        Plateno[0] = jsonObject.optString("plateNo");
                        JSONObject make = jsonObject.optJSONObject("make");
                        // Brand and model are joined with a space: brand "X1" and model "Z" give
                        // "X1 Z". If both are missing, only the space is left.
                        carbrand[0] = jsonObject.optString("brand")+" "+jsonObject.optString("model");
                        carimg[0] = "https://assets.example/uploads/images/"+jsonObject.optString("imageUrl");
                        driverimg[0] = "https://assets.example/uploads/images/"+driver[0].optString("driverImageUrl");

                        long when = System.currentTimeMillis();
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        contentViewBig = new RemoteViews(getPackageName(), R.layout.notify_driver_confirmed);

                        // The last 4 characters of the plate go to the bottom line and the rest to
                        // the top, so "AB12CD3456" shows "AB12CD" over "3456". A plate shorter
                        // than 4 characters, including the empty string left by an empty response,
                        // goes whole to the bottom line.
                        contentViewBig.setTextViewText(R.id.plateNoTop,Plateno[0].substring(0, Math.max(0, Plateno[0].length()-4)));
                        contentViewBig.setTextViewText(R.id.plateNoBottom,Plateno[0].substring(Math.max(0, Plateno[0].length()-4), Plateno[0].length()));
                        contentViewBig.setTextViewText(R.id.carMake,carbrand[0]);
                        contentViewBig.setImageViewUri(R.id.carImage,Uri.parse(carimg[0]));
                        contentViewBig.setImageViewUri(R.id.driverImage,Uri.parse(driverimg[0]));
                        contentViewBig.setTextViewText(R.id.driverName,driverName);
                        Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                        // The request code is the current time cast to int, which keeps its low 32
                        // bits. The Call and More actions below share this PendingIntent.
                        PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, (int) when, notificationIntent, 0);
                        Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                        PendingIntent pIntent=PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                        // The collapsed view shows the plate, car and driver name joined with " -
                        // ". The big view uses the layout filled above, and with auto cancel off
                        // the notification stays after it is tapped.
                        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle("Your Sun Cabs ride has confirmed")
                                .setContentText(Plateno[0]+" - "+carbrand[0]+" - "+driverName)
                                .addAction(R.drawable.ic_call_black, "Call",contentIntent)
                                .addAction(R.drawable.ic_cancel_black, "More", contentIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setCustomBigContentView(contentViewBig)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentIntent(pIntent)
                                .setAutoCancel(false);
                        NotificationManager notificationManager_impactMsgOne = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        NotificationCompat.Builder mNotifyBuilder_impactMsgOne = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
                        mNotifyBuilder_impactMsgOne.setSmallIcon(R.drawable.ola_patna_icon);

                        RemoteViews firstBigRemoteViews = new
                                RemoteViews(MyFirebaseMessagingService.this.getPackageName(),R.layout.notify_driver_confirmed);

                        Notification notificationBudOne = mNotifyBuilder_impactMsgOne.build();
                        notificationBudOne.bigContentView=firstBigRemoteViews;

                        notificationManager.notify(1, mNotifyBuilder.build());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VehicleResponseByid", error.getMessage()+"");

            }
        });
        AppController.getInstance().addToRequestQueue(req, "get_vehicle");
    }

    /**
     * Same lookup as getVehicleInfo but without the driver include. Only the brand is used as the
     * car text, and the driver_arrived layout is filled with plate, brand and driver name.
     */
    public void getVehicleInfo_arrived(final String vehicleId, final String driverName){

        final String[] Plateno = new String[1];
        final String[] carbrand = new String[1];
        String vehicleUrl = "https://office.example/api/"+"Vehicles?filter[include]=make&filter[where][id]="+vehicleId;
        Log.d("vehicleUrl", vehicleUrl);
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, vehicleUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // As in getVehicleInfo, an empty array leaves jsonObject empty, so the
                            // plate and brand become empty strings.
                            jsonObject = response.getJSONObject(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("VehicleResponseByid", response.toString());

                        Plateno[0] = jsonObject.optString("plateNo");
                        JSONObject make = jsonObject.optJSONObject("make");
                        carbrand[0] = jsonObject.optString("brand");

                        long when = System.currentTimeMillis();
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        contentViewBig = new RemoteViews(getPackageName(), R.layout.driver_arrived);

                        // Same plate split as in getVehicleInfo: the last 4 characters form the
                        // bottom line, and a plate under 4 characters goes there whole.
                        contentViewBig.setTextViewText(R.id.plateNoTop,Plateno[0].substring(0, Math.max(0, Plateno[0].length()-4)));
                        contentViewBig.setTextViewText(R.id.plateNoBottom,Plateno[0].substring(Math.max(0, Plateno[0].length()-4), Plateno[0].length()));
                        contentViewBig.setTextViewText(R.id.carMake,carbrand[0]);
                        contentViewBig.setTextViewText(R.id.driverName,driverName);
                        Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                        PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, (int) when, notificationIntent, 0);
                        Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                        PendingIntent pIntent=PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                        Log.d("VehicleResponseByid", "Error");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VehicleResponseByid", error.getMessage()+"");

            }
        });
        AppController.getInstance().addToRequestQueue(req, "get_vehicle");
    }
}
