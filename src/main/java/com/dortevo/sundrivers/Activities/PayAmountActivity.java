/*
 * Shows the trip fare passed in the launching intent and lets the rider pay it in cash or online
 * through Razorpay Checkout. Cash goes straight to the rating screen. Online payment opens
 * Checkout from startPayment, and Checkout then calls onPaymentSuccess or onPaymentError; both
 * show the same result dialog. Confirming a success posts the transaction to the server and, if
 * the server accepts it, moves on to rating with case type "online". Confirming a failure moves on
 * to rating with case type "wallet". The amount, order id, booking id and customer id read in
 * onCreate are shared fields used by the later payment and server calls.
 */
package com.dortevo.sundrivers.Activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAmountActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Fallback charge used when the totalFare extra cannot be parsed. Checkout is then opened for
     * 1.0, which is sent as 100 paise.
     */
    Double amount = 1.0;

    Button payCashBtn, payWalletBtn;
    DataHelper dataHelper;

    TextView amounttV;
    /**
     * Read from the local user table in onCreate and stays null if that table has no row. In that
     * case org.json drops the null value, so the customerId key is left out of the server payload
     * after payment.
     */
    String CustomerID;
    String orderid,bookingId;
    /**
     * Created only when a successful payment is confirmed, just before
     * sendOnlinePaymentNotificationtoDriver, whose two listeners both dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Builds a notification that opens SplashActivity with activities above it cleared, using the
     * custom layout from getCustomDesign on API 16 and later. On API 26 and later the
     * "notification_channel" channel is created before notify, because the builder posts to that
     * id. The fixed notification id 1 makes each call replace the previous notification.
     */
    private void sendPushNotification(String title, String message) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notification_channel")
                .setSmallIcon(R.drawable.sun_cabs_logo)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? builder.setContent(getCustomDesign(title, message)) : builder.setContentTitle(title).setContentText(message).setSmallIcon(R.drawable.sun_cabs_logo);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("notification_channel", "web_app", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(1, builder.build());
    }

    /**
     * Fills the push_notification layout with the given title, the message and the app logo, for
     * use as the notification's content view.
     */
    private RemoteViews getCustomDesign(String title, String message) {
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.push_notification);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, message);
        remoteViews.setImageViewResource(R.id.icon, R.drawable.sun_cabs_logo);
        return remoteViews;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        amounttV = findViewById(R.id.amounttV);
        payCashBtn = findViewById(R.id.payCashBtn);
        payWalletBtn = findViewById(R.id.payWalletBtn);
        amounttV = findViewById(R.id.amounttV);

        dataHelper = new DataHelper(this);
        Cursor userCursor = dataHelper.getuser();

        Checkout.preload(getApplicationContext());
        // Only the first user row is read; with no row CustomerID stays null.
        if (userCursor.moveToFirst()) {
            CustomerID = userCursor.getString(userCursor.getColumnIndex("userid"));
        }
        userCursor.close();
        amounttV.setText("Rs "+getIntent().getStringExtra("totalFare"));
        // A missing extra becomes the text "null", which throws just like any non-number; the
        // exception is logged and amount stays 1.0. For example, "245.5" parses to 245.5.
        try {
            amount = Double.valueOf(String.valueOf(getIntent().getStringExtra("totalFare")));
        } catch (Exception e) {
            Log.e("String conver ", e.toString());
        }
        orderid = getIntent().getStringExtra("orderId");
        bookingId = getIntent().getStringExtra("bookingId");
        // Cash payment skips Checkout and the server call and goes straight to rating with the
        // trip, driver and booking ids. It then finishes this screen so that Back does not return
        // here.
        payCashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(PayAmountActivity.this, RatingActivity.class);
                intent1.putExtra("TripId", getIntent().getStringExtra("TripId"));
                intent1.putExtra("DriverId",  getIntent().getStringExtra("DriverId"));
                intent1.putExtra("bookingId", getIntent().getStringExtra("bookingId"));
                startActivity(intent1);
                finish();
            }
        });

        payWalletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment();
            }
        });
    }

    /**
     * Builds the Checkout options from the shared fields and the local user row, then opens
     * Checkout, which reports back through onPaymentSuccess or onPaymentError. Any exception while
     * building or opening, such as a null email column, ends in the error toast and Checkout stays
     * closed.
     */
    public void startPayment() {
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", "CITY RIDES");
            options.put("description", orderid);
            options.put("currency", "INR");
            // Checkout takes paise as a whole number, so 245.5 becomes Math.round(24550.0) =
            // 24550.
            options.put("amount", Math.round(amount* 100));

            Cursor userCursor = dataHelper.getUser();
            String CustomerEmail = "", CustomerPhone = "";
            // Column 2 is read as the email and column 4 as the phone. With no user row both stay
            // empty strings.
            if (userCursor.moveToFirst()) {
                CustomerEmail = userCursor.getString(2);
                CustomerPhone = userCursor.getString(4);
            }
            userCursor.close();
            JSONObject preFill = new JSONObject();
            if (CustomerEmail.length() != 0) {
                preFill.put("email", CustomerEmail);
            } else {
                preFill.put("email", "");
            }
            preFill.put("contact", CustomerPhone);
            options.put("prefill", preFill);
            Log.d("paymentOptions", options.toString());
            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Writes the PendingPayment status flag before showing the success dialog, so the flag is set
     * even if the rider never confirms. The Checkout payment id s is passed into the dialog and
     * later sent as transactionId.
     */
    @Override
    public void onPaymentSuccess(String s) {
        try {
            SharedPreferences pendingPayment = getSharedPreferences("PendingPayment", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pendingPayment.edit();
            editor.putBoolean("status", true);
            editor.apply();
            showCustomDialog(true, "" + s);
        } catch (Exception e) {
        }
    }

    /**
     * Checkout's error code and message are not shown; the rider sees only the generic failure
     * dialog.
     */
    @Override
    public void onPaymentError(int i, String s) {
        try {
            showCustomDialog(false, "");
        } catch (Exception e) {
            Log.e("Exceptions1", "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Posts the payment id, customer id, amount and booking id to the server, wrapped under
     * "details". progressDialog must already be set, because both listeners dismiss it. Only a
     * "data" object with isSuccess true moves on to rating and finishes this screen. Otherwise the
     * server's message is toasted and the rider stays here.
     */
    private void sendOnlinePaymentNotificationtoDriver(String s) {
        JSONObject mainObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transactionId", s);
            jsonObject.put("customerId", CustomerID);
            jsonObject.put("amount", amount);
            jsonObject.put("bookingsId", bookingId);
            mainObj.put("details", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Interested", mainObj.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/api/OnlinePayments/sendOnlinePaymentNotificationtoDriver", mainObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Log.d("Responefaq", response.toString());
                try {
                    // A reply with no "data" object throws here and is only printed, so the screen
                    // stays as it is.
                    JSONObject insert = response.getJSONObject("data");
                    if (insert.optBoolean("isSuccess")) {
                        Intent intent1 = new Intent(PayAmountActivity.this, RatingActivity.class);
                        intent1.putExtra("TripId", getIntent().getStringExtra("TripId"));
                        intent1.putExtra("DriverId",  getIntent().getStringExtra("DriverId"));
                        intent1.putExtra("bookingId", getIntent().getStringExtra("bookingId"));
                        intent1.putExtra("caseType",  "online");
                        startActivity(intent1);
                        finish();
                    } else {
                        Toast.makeText(PayAmountActivity.this, insert.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("dislikeBusinessError", error.toString());
                Toast.makeText(PayAmountActivity.this, "Oops Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Sets a 30-second timeout and keeps Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "dislike_taq");
    }

    /**
     * Shows a result dialog whose confirm button is the only way forward. On success it opens a
     * progress dialog and sends the payment to the server. On failure it goes to rating with case
     * type "wallet".
     */
    private void showCustomDialog(boolean isSuccess,String transactionId){
        // Get the root view of the activity
        ViewGroup rootView = findViewById(android.R.id.content);

        // Inflate the custom dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alers_conf_payment, rootView, false);

        // Build the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        // Find views in the custom dialog layout
        View confirmBtn = dialogView.findViewById(R.id.btn_con_firm_payment);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (isSuccess) {
                    // Must be assigned before the request is queued, because the request's
                    // listeners dismiss this dialog.
                    progressDialog = new ProgressDialog(PayAmountActivity.this);
                    progressDialog.show();
                    sendOnlinePaymentNotificationtoDriver(transactionId);
                } else {
                    try {
                        Intent intent1 = new Intent(PayAmountActivity.this, RatingActivity.class);
                        intent1.putExtra("TripId", getIntent().getStringExtra("TripId"));
                        intent1.putExtra("DriverId", getIntent().getStringExtra("DriverId"));
                        intent1.putExtra("bookingId", getIntent().getStringExtra("bookingId"));
                        intent1.putExtra("caseType",  "wallet");
                        startActivity(intent1);
                        finish();
                    } catch (Exception e) {
                        Log.e("Exceptions2 ", "Exception in onPaymentSuccess " + e.toString());
                    }
                }
            }
        });

        // Find views in the custom dialog layout
        ImageView alertStatus = dialogView.findViewById(R.id.img_confiram_alerts);
        TextView alertMsg = dialogView.findViewById(R.id.text_confiram_status);

        if(isSuccess){
            alertStatus.setBackgroundResource(R.drawable.ic_payment_success);
            alertMsg.setText("Payment Successful");
        }else{
            alertStatus.setBackgroundResource(R.drawable.ic_payment_cancel);
            alertMsg.setText("Payment failed.");
        }

        // Back presses and outside taps cannot close the dialog, so leaving it requires the
        // confirm button.
        alertDialog.setCancelable(false);
        // Show the AlertDialog
        alertDialog.show();
    }
}
