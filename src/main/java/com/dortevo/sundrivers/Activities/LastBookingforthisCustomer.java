/*
 * Shows the live status of one booking on a map screen. It fetches the booking by the ID in the
 * launching intent, turns the booking status into a three-step progress display with the driver's
 * name, photo and OTP, and draws the pickup-to-drop driving route. Some statuses, or an empty
 * reply, instead write the booking keys to the "MyPref" preferences and leave for another screen.
 * From the same screen the customer can cancel with a chosen reason, reschedule, call the driver,
 * open help, or go back, which leads home after a confirmation when the intent's "From" extra is
 * "Main" and to trip history otherwise. getDriverPosition and updateLocation form a ten-second
 * polling loop that glides and turns a vehicle marker, and a "MyData" local broadcast reloads the
 * booking while the screen is started.
 */
package com.dortevo.sundrivers.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.Fragments.RescheduleDateTimeDialogFragment;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is its own map-ready, routing, marker-drag and long-click
 * listener; of those interface methods only onMapReady has a body. Many fields are public static,
 * so they belong to the class rather than to one instance and keep their values from one instance
 * of this screen to the next.
 */
public class LastBookingforthisCustomer extends AppCompatActivity  implements OnMapReadyCallback, RoutingListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener {

    /**
     * Set to the newest instance in each onCreate, so code holding the class can reach the current
     * screen.
     */
    public static LastBookingforthisCustomer lastBookingforthisCustomer;
    DataHelper dataHelper;
    TextView bookingIDTxt,driverAssignedHeading,driverName,otpTxt,ontheWayHeading;
    LinearLayout cancelLayout,mailInvoiceLayout;
    ImageView requestReceivedImage,driverAssignedImage,driverontheWayImage,driverImage;
    Button callDrivereBtn;
    /**
     * Z-index counter for route lines. drawPath raises it by 10 for the main route and each
     * polyline click raises it by one, so the line touched last draws above the others. Example:
     * the first route is drawn at 10011, and a click then lifts the clicked line to 10012.
     */
    int finalZindex = 10001;
    /**
     * Last mode handed to getDirection; only "direction" makes it send a request.
     */
    String getdirectionmode = "direction";

    /**
     * Previous vehicle position, the start point for each bearing. movetoTrack and addCarMarker
     * replace it with the newest position after every update.
     */
    public static LatLng latLngOld = null;
    /**
     * Last computed bearing in degrees, from 0 up to but not including 360, as
     * bearingBetweenLocations returns it.
     */
    float bearing = 0;

    /**
     * Created by getDirection the first time it finds it null.
     */
    public static RequestQueue requestQueue;
    /**
     * The route line highlighted last. The polyline click handler greys it before colouring the
     * newly clicked line.
     */
    Polyline previousline;

    /**
     * The line most recently added by drawPath or clicked on the map.
     */
    Polyline pathline;
    SupportMapFragment mapFragment;
    /**
     * addCarMarker builds latLngOld from these when no earlier position is known; as plain double
     * fields they start at 0.0.
     */
    double lat_vehicle_old, lon_vehicle_old;

    /**
     * Copied from the launching intent in onCreate; the click and response handlers still read the
     * same extras through getIntent.
     */
    public static String tripcategory,requestId,bookingId,scheduleId,fromwhichPage;

    /**
     * Latest vehicle coordinates from the driver poll. optDouble yields NaN for a missing key, so
     * a reply without a location leaves NaN here.
     */
    public static double lat_vehicle = 0.0;
    public static double lon_vehicle = 0.0;

    /**
     * Pickup and drop points from the booking reply. drawPath measures between them, so both must
     * be set before a route is drawn.
     */
    public static LatLng pickupLatlng;
    public static LatLng dropLatlng=new LatLng(0,0);
    /**
     * Straight-line pickup-to-drop distance in kilometres, the metres from SphericalUtil divided
     * by 1000.
     */
    public static double kilometer;

    /**
     * True while a rotateMarker animation is running, false once it reaches its target.
     */
    public static boolean isMarkerRotating;

    public static int reschedule_ride_later_year, reschedule_ride_later_month, reschedule_ride_later_day;
    public static int reschedule_ride_later_hour, reschedule_ride_later_minute;
    public static String reschedule_selectedBooingType = "", reschedule_min = "", reschedule_timeSet = "";

    private GoogleMap mMap;
    /**
     * Vehicle marker. It stays null until addCarMarker runs with a ready map, and while it is null
     * movetoTrack adds a marker instead of moving one.
     */
    public static Marker mCarMarker;

    String CustomerID = "";
    String driverId = "";
    /**
     * Label of the radio button checked in the cancel popup; it is sent as the cancel reason.
     */
    String cancelReason = "";
    /**
     * Set by the cancel button: true when pickup is less than 45 minutes away, false otherwise.
     */
    boolean cancelDuesapply = false;

    private double toLatitude;
    private double toLongitude;
    private Marker destinatiomMarker;
    /**
     * Pickup time string from the booking reply. The cancel button parses it against the current
     * time, and it stays "" until the booking has loaded.
     */
    String bookingDateAndTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the status bar colour needs the Lollipop window API, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark_light));
        }

        // Keeps the display awake while this screen is shown, so the map and the progress can be
        // watched without the device going to sleep.
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.booking_status_pop_up_dialog);
        lastBookingforthisCustomer=this;

        // Local database helper; the cancel flow reads the customer ID from its user table.
        dataHelper=new DataHelper(LastBookingforthisCustomer.this);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapPopUp);
        // The map arrives later through onMapReady; mMap stays null until then.
        mapFragment.getMapAsync(this);

        bookingIDTxt=findViewById(R.id.bookingIDTxt);
        driverAssignedHeading=findViewById(R.id.driverAssignedHeading);
        ontheWayHeading=findViewById(R.id.ontheWayHeading);
        driverName=findViewById(R.id.driverName);
        otpTxt=findViewById(R.id.otpTxt);
        // Driver details and progress images all start hidden; getLastBookingForCustomer shows the
        // ones that fit the booking status.
        driverName.setVisibility(View.GONE);
        otpTxt.setVisibility(View.GONE);
        requestReceivedImage=findViewById(R.id.requestReceivedImage);
        driverAssignedImage=findViewById(R.id.driverAssignedImage);
        driverontheWayImage=findViewById(R.id.driverontheWayImage);
        callDrivereBtn=findViewById(R.id.callDrivereBtn);
        driverImage=findViewById(R.id.driverImage);
        callDrivereBtn.setVisibility(View.GONE);
        driverImage.setVisibility(View.GONE);

        requestReceivedImage.setVisibility(View.GONE);
        driverAssignedImage.setVisibility(View.GONE);
        driverontheWayImage.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and takes the same
        // route as the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        cancelLayout=findViewById(R.id.cancelLayout);


        cancelLayout.setVisibility(View.GONE);
        mailInvoiceLayout=findViewById(R.id.mailInvoiceLayout);

        // getStringExtra returns null for a missing key. Later code calls equals on the "From" and
        // "SCHEDULEID" values, so the back, home and cancel paths need both extras present.
        requestId=getIntent().getStringExtra("requestId");
        fromwhichPage=getIntent().getStringExtra("From");
        bookingId=getIntent().getStringExtra("BookingID");
        scheduleId=getIntent().getStringExtra("SCHEDULEID");
        tripcategory=getIntent().getStringExtra("tripCategory");

        // Tapping this layout asks for a yes or no. On yes it opens
        // RescheduleDateTimeDialogFragment under the tag "timePicker"; no only closes the dialog.
        mailInvoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert;
                // Both branches build the same dialog, so the result does not depend on the API
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alert = new AlertDialog.Builder(LastBookingforthisCustomer.this);
                } else
                    alert = new AlertDialog.Builder(LastBookingforthisCustomer.this);

                alert.setTitle("Reschedule Booking")
                        .setMessage("Are you sure you want to reschedule this booking?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                RescheduleDateTimeDialogFragment timePicker = new RescheduleDateTimeDialogFragment();
                                timePicker.show(getSupportFragmentManager(), "timePicker");
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .setIcon(R.drawable.sun_cabs_logo)
                        .show();
            }
        });


        // Cancel flow: a popup of four reasons, a Cancel button that stays disabled until one is
        // picked, and then a POST to the backend. Any exception while the popup is being built is
        // caught and only printed, so no popup appears.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                try {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.cancel_ride_reason_popup, v.findViewById(R.id.popup_element));
                    // The constructor makes the popup focusable, and setFocusable(false) turns
                    // that off again before the popup is shown.
                    final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    pw.setOutsideTouchable(true);
                    pw.setFocusable(false);

                    pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                     // The dimming edits the popup's own window parameters, which exist only after
                     // showAtLocation, so this call has to come after it.
                     LastBookingforthisCustomer.dimBehind(pw);


                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {


                        }
                    });
                    RadioGroup group = popupView.findViewById(R.id.radioGroup);

                    RadioButton shortTime = popupView.findViewById(R.id.shortTime);
                    RadioButton unableContact = popupView.findViewById(R.id.unableContact);
                    RadioButton deniedDuty = popupView.findViewById(R.id.deniedDuty);
                    RadioButton reasonNotListed = popupView.findViewById(R.id.reasonNotListed);
                    Button dontCancel = popupView.findViewById(R.id.dont_cancel);
                    Button cancel = popupView.findViewById(R.id.cancel);


                    // Cancel is disabled and dark at first, so a request can only be sent after a
                    // reason has been chosen.
                    cancel.setEnabled(false);
                    cancel.setBackgroundColor(Color.parseColor("#202020"));

                    cancel.setTextColor(Color.parseColor("#333321"));

                    // Each of the four buttons stores its own label as cancelReason and enables
                    // Cancel; any other id changes nothing.
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (checkedId == R.id.shortTime) {
                                cancelReason = shortTime.getText().toString();
                                cancel.setBackgroundColor(Color.parseColor("#000000"));
                                cancel.setTextColor(Color.parseColor("#e4d908"));
                                cancel.setEnabled(true);
                            } else if (checkedId == R.id.unableContact) {
                                cancelReason = unableContact.getText().toString();
                                cancel.setBackgroundColor(Color.parseColor("#000000"));
                                cancel.setTextColor(Color.parseColor("#e4d908"));
                                cancel.setEnabled(true);
                            } else if (checkedId == R.id.deniedDuty) {
                                cancelReason = deniedDuty.getText().toString();
                                cancel.setBackgroundColor(Color.parseColor("#000000"));
                                cancel.setTextColor(Color.parseColor("#e4d908"));
                                cancel.setEnabled(true);
                            } else if (checkedId == R.id.reasonNotListed) {
                                cancelReason = reasonNotListed.getText().toString();
                                cancel.setBackgroundColor(Color.parseColor("#000000"));
                                cancel.setTextColor(Color.parseColor("#e4d908"));
                                cancel.setEnabled(true);
                            }
                        }
                    });
                    dontCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String createdTime = bookingDateAndTime;



                            // Pickup time and the current time go through the same pattern. The
                            // 'Z' is a quoted literal, so the text is read in the device's default
                            // time zone. The current time is formatted and parsed back so that
                            // both dates pass through the pattern the same way.
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat date_format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            try {
                                Date date1 = date_format1.parse(createdTime);
                                Date date2 = date_format1.parse(date_format1.format(cal.getTime()));
                                System.out.println(date_format1.format(date1));
                                System.out.println(date_format1.format(date2));
                                long difference = date2.getTime() - date1.getTime();
                                Log.d("TimeDifference", difference + "");
                                long difference1 = date1.getTime() - date2.getTime();
                                Log.d("TimeDifference1", difference1 + "");

                                String caldate_time = date_format1.format(date2);
                                long crtd = date1.getTime();
                                long calDate = date2.getTime();
                                long now = date2.getTime();
                                // The 45-minute limit is 2,700,000 ms. Example: pickup at 10:00
                                // and now 09:30 give 1,800,000 ms, under the limit, so
                                // cancelDuesapply becomes true; at 09:00 the gap is 3,600,000 ms
                                // and it becomes false. On a ParseException the flag keeps its
                                // previous value.
                                long pickupDateAndTime = date1.getTime();

                                // Dues apply when cancelling less than 45 minutes before pickup
                                if ((pickupDateAndTime - now) >= (1000 * 60 * 45) * 1) {
                                    cancelDuesapply = false;
                                    Log.d("CheckTime", "less");
                                } else {

                                    cancelDuesapply = true;
                                    Log.d("CheckTime", "greater");
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            // The popup closes and a progress dialog covers the request; both the
                            // response listener and the error listener dismiss it.
                            pw.dismiss();
                            final ProgressDialog loading = new ProgressDialog(LastBookingforthisCustomer.this);
                            loading.setTitle("Cancelling");
                            loading.show();


                            // Only the first user row is read, with column 1 taken as the customer
                            // ID. With no rows the loop body never runs and CustomerID keeps its
                            // earlier value, which starts as "".
                            Cursor cursor = dataHelper.getUser();

                            while (cursor.moveToFirst()) {
                                CustomerID = cursor.getString(1);
                                break;
                            }
                            cursor.close();
                            // The POST body is details itself; object wraps details under the key
                            // "details" and is only logged. scheduleId is added only when that
                            // extra is non-empty.
                            final JSONObject object = new JSONObject();
                            JSONObject details = new JSONObject();
                            try {
                                details.put("customerId", CustomerID);
                                details.put("bookingId", getIntent().getStringExtra("BookingID"));
                                details.put("cancelReason", cancelReason);
                                details.put("cancelledFrom", "android");
                                if (!getIntent().getStringExtra("SCHEDULEID").equals("")) {
                                    details.put("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                }

                                object.put("details", details);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.d("CancelObject", object.toString());
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.backend.example/api/Customers/sendCancelNotificationToDriver", details,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.d("CancelledResponse", response.toString());
                                            // The cancel counts as done only when the reply has a
                                            // "data" object whose isSuccess is true. Any other
                                            // reply just closes the progress dialog without a
                                            // message.
                                            if (response.has("data")) {
                                                try {
                                                    JSONObject data = response.getJSONObject("data");
                                                    boolean isSuccess = data.optBoolean("isSuccess");
                                                    if (isSuccess) {


                                                        // The cancel entry is hidden, then a popup and a
                                                        // Toast confirm the cancellation.
                                                        cancelLayout.setVisibility(View.GONE);

                                                        Dialog dialog = new Dialog(LastBookingforthisCustomer.this);
                                                        dialog.setContentView(R.layout.booking_cancelled_popup);
                                                        TextView message = dialog.findViewById(R.id.message);
                                                        Button okayBtn = dialog.findViewById(R.id.okayBtn);
                                                        okayBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                                // Writes the same keys as the back and home paths:
                                                                // the IDs from this intent, status "newBooking" and
                                                                // bookingstatus false.
                                                                SharedPreferences.Editor editor1 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                                                editor1.putString("customerId", CustomerID);
                                                                editor1.putString("status", "newBooking");
                                                                editor1.putString("bookingid", getIntent().getStringExtra("BookingID"));
                                                                editor1.putString("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                                                editor1.putString("requestIds", getIntent().getStringExtra("requestId"));
                                                                editor1.putString("tripCategorys", getIntent().getStringExtra("tripCategory"));
                                                                editor1.putBoolean("bookingstatus", false);
                                                                editor1.apply();


                                                                // Goes back the way the screen was reached: to the
                                                                // home screen when "From" is "Main", otherwise to
                                                                // trip history with RESULT_OK set for the caller.
                                                                if (getIntent().getStringExtra("From").equals("Main")) {

                                                                    Intent intent = new Intent(LastBookingforthisCustomer.this, MainActivity.class);
                                                                    startActivity(intent);
                                                                    finish();
                                                                } else {
                                                                    Intent intent = new Intent(LastBookingforthisCustomer.this, TripHistoryActivity.class);
                                                                    setResult(Activity.RESULT_OK);
                                                                    startActivityForResult(intent, 10001);
                                                                    finish();

                                                                }
                                                                dialog.dismiss();


                                                            }
                                                        });
                                                        dialog.show();

                                                        Toast.makeText(LastBookingforthisCustomer.this, "Cancelled Successfully", Toast.LENGTH_SHORT).show();


                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }


                                            loading.dismiss();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Toast.makeText(LastBookingforthisCustomer.this, "Please try again", Toast.LENGTH_SHORT).show();
                                    loading.dismiss();
                                }
                            });

                            // 20,000 ms timeout with one retry. Volley grows the timeout by the
                            // backoff multiplier of 1, so the retry waits up to 40,000 ms.
                            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
                            // Sent through the app-wide AppController queue under the tag
                            // "cancel_driver".
                            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "cancel_driver");


                        }
                    });





                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The booking is fetched only after every view and listener exists, because the response
        // handler fills them in.
        getLastBookingForCustomer();

    }



    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Makes the overflow menu draw item icons. The instanceof check passes only for the
        // appcompat MenuBuilder type, so any other menu is left as it is.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }
    /**
     * Dims the activity behind a popup to 30%. The root of the popup's content view carries the
     * popup window's WindowManager.LayoutParams, so adding FLAG_DIM_BEHIND there and calling
     * updateViewLayout applies the dim. The popup must already be showing, because before that the
     * root view has no such parameters.
     */
    public static void dimBehind(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like onBackPressed and returns true, so the event stops here.
            case android.R.id.home:
                if (getIntent().getStringExtra("From").equals("Main")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            LastBookingforthisCustomer.this);
                    builder.setMessage("Are you sure you want to go Home Page")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            SharedPreferences.Editor editor1 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                            editor1.putString("customerId", CustomerID);
                                            editor1.putString("status", "newBooking");
                                            editor1.putString("bookingid", getIntent().getStringExtra("BookingID"));
                                            editor1.putString("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                            editor1.putString("requestIds", getIntent().getStringExtra("requestId"));
                                            editor1.putString("tripCategorys", getIntent().getStringExtra("tripCategory"));
                                            editor1.putBoolean("bookingstatus", false);
                                            editor1.apply();
                                            Intent intent = new Intent(LastBookingforthisCustomer.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                        }
                                    });
                    builder.create().show();

                } else {
                    Intent intent = new Intent(LastBookingforthisCustomer.this, TripHistoryActivity.class);
                    setResult(Activity.RESULT_OK);
                    startActivityForResult(intent, 10001);
                    finish();
                }

                return true;

            // Opens the dialler with a fixed number already filled in. ACTION_DIAL does not place
            // the call, so no CALL_PHONE permission is needed; break then passes the item on to
            // super.
            case R.id.action_search:
                final String phone = "5550100100";
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:"+phone.trim()));
                startActivity(dial);
                break;
            case R.id.action_address:

                // Opens BookingSupportQandAActivity with this booking's ID.
                Intent i = new Intent(this, BookingSupportQandAActivity.class);
                i.putExtra("BookingID", getIntent().getStringExtra("BookingID"));
                startActivity(i);

                break;



        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When "From" is "Main", the screen asks before going home and, on yes, writes the booking
        // keys to "MyPref" first. Any other origin goes straight to trip history with RESULT_OK.
        // super.onBackPressed is not called, so the default back behaviour never runs.
        if (getIntent().getStringExtra("From").equals("Main")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    LastBookingforthisCustomer.this);
            builder.setMessage("Are you sure you want to go Home Page")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    SharedPreferences.Editor editor1 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                    editor1.putString("customerId", CustomerID);
                                    editor1.putString("status", "newBooking");
                                    editor1.putString("bookingid", getIntent().getStringExtra("BookingID"));
                                    editor1.putString("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                    editor1.putString("requestIds", getIntent().getStringExtra("requestId"));
                                    editor1.putString("tripCategorys", getIntent().getStringExtra("tripCategory"));
                                    editor1.putBoolean("bookingstatus", false);
                                    editor1.apply();
                                    Intent intent = new Intent(LastBookingforthisCustomer.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
            builder.create().show();

        } else {
            Intent intent = new Intent(LastBookingforthisCustomer.this, TripHistoryActivity.class);
            setResult(Activity.RESULT_OK);
            startActivityForResult(intent, 10001);
            finish();
        }
    }

    /**
     * Fetches this booking with its driver and trip included and sets up the whole screen from the
     * reply. The reply is a JSON array, and an empty array means no booking matched the ID. Only
     * the first element is used.
     */
    public void getLastBookingForCustomer() {
        String url = "https://www.backend.example/api/Bookings?filter[where][id]=" + getIntent().getStringExtra("BookingID") + "&filter[include]=driver&filter[include]=trip";
        Log.d("LastBookingURl", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LastBookingResponse", response);

                        try {

                            JSONArray jsonArray = new JSONArray(response);

                            // No booking for this ID: the booking keys are written to "MyPref" and
                            // the app goes to the home screen.
                            if (jsonArray.length() == 0) {
                                SharedPreferences.Editor editor1 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                editor1.putString("customerId", CustomerID);
                                editor1.putString("status", "newBooking");
                                editor1.putString("bookingid", getIntent().getStringExtra("BookingID"));
                                editor1.putString("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                editor1.putString("requestIds", getIntent().getStringExtra("requestId"));
                                editor1.putString("tripCategorys", getIntent().getStringExtra("tripCategory"));
                               // getStringExtra returns null for a missing key, so an absent extra
                               // stores null here. The catch, which writes the fallback values,
                               // covers an exception thrown by these reads.
                               try
                               {
                                   editor1.putString("totalPayable",getIntent().getStringExtra("totalPayable"));
                                   editor1.putString("orderId",getIntent().getStringExtra("orderId"));
                               }
                               catch (Exception ex)
                               {
                                   editor1.putString("totalPayable","381");
                                   editor1.putString("orderId",getIntent().getStringExtra("BookingID"));

                               }
                                editor1.putBoolean("bookingstatus", false);
                                editor1.apply();


                                Intent intent = new Intent(LastBookingforthisCustomer.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                return;
                            }
                            Log.d("lengthRes", "" + response.length());
                            Log.d("lengthjs", "" + jsonArray.length());
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            Log.d("LastBookingResponse status", jsonObject.optString("status") + "");

                            // Each nested object defaults to an empty one, so optString on a
                            // missing part gives "" instead of failing.
                            JSONObject pickupFullAddress = new JSONObject();
                            JSONObject dropFullAddress = new JSONObject();
                            JSONObject driver = new JSONObject();
                            JSONObject trip = new JSONObject();
                            if (jsonObject.has("pickupFullAddress")) {
                                pickupFullAddress = jsonObject.getJSONObject("pickupFullAddress");
                            }
                            if (jsonObject.has("dropFullAddress")) {
                                dropFullAddress = jsonObject.getJSONObject("dropFullAddress");
                            }
                            if (jsonObject.has("driver")) {
                                driver = jsonObject.getJSONObject("driver");
                            }
                            if (jsonObject.has("trip")) {
                                trip = jsonObject.getJSONObject("trip");
                            }
                            bookingIDTxt.setText("Booking ID : "+jsonObject.optString("orderId"));
                            // Kept for the cancel button's 45-minute check.
                            bookingDateAndTime=jsonObject.optString("pickupDateAndTime");
                            // The driver whose position getDriverPosition asks for.
                            driverId = jsonObject.optString("driverId");
                            // Status drives the three progress images. unAssigned shows step one;
                            // pending adds step two and the driver details; DRIVER ON WAY, onGoing
                            // and DRIVER ARRIVED show all three. Cancel stays visible up to DRIVER
                            // ON WAY and is hidden from onGoing on. Every status comparison is
                            // case-sensitive.
                            if (jsonObject.optString("status").equals("unAssigned")) {
                                requestReceivedImage.setVisibility(View.VISIBLE);
                                driverAssignedImage.setVisibility(View.GONE);
                                driverontheWayImage.setVisibility(View.GONE);
                                callDrivereBtn.setVisibility(View.GONE);
                                driverImage.setVisibility(View.GONE);
                                driverName.setVisibility(View.GONE);
                                otpTxt.setVisibility(View.GONE);
                                Log.d("TripType", jsonObject.optString("tripType"));
                                Log.d("TripCategory", jsonObject.optString("tripCategory"));
                                if (jsonObject.optString("tripType").equals("oneway") && jsonObject.optString("tripCategory").equals("outstation"))
                                {
                                    cancelLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    cancelLayout.setVisibility(View.VISIBLE);
                                }
                                mailInvoiceLayout.setVisibility(View.GONE);
                            } else if (jsonObject.optString("status").equals("pending")) {
                                requestReceivedImage.setVisibility(View.VISIBLE);
                                driverAssignedImage.setVisibility(View.VISIBLE);
                                driverontheWayImage.setVisibility(View.GONE);
                                callDrivereBtn.setVisibility(View.VISIBLE);
                                driverImage.setVisibility(View.VISIBLE);
                                driverName.setVisibility(View.VISIBLE);
                                otpTxt.setVisibility(View.VISIBLE);
                                // Headings of the steps already reached turn black.
                                driverName.setTextColor(getResources().getColor(R.color.black));
                                driverAssignedHeading.setTextColor(getResources().getColor(R.color.black));
                                Log.d("TripType", jsonObject.optString("tripType"));
                                Log.d("TripCategory", jsonObject.optString("tripCategory"));
                                if (jsonObject.optString("tripType").equals("oneway") && jsonObject.optString("tripCategory").equals("outstation"))
                                {
                                    cancelLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    cancelLayout.setVisibility(View.VISIBLE);
                                }
                                mailInvoiceLayout.setVisibility(View.GONE);
                            } else if (jsonObject.optString("status").equals("DRIVER ON WAY")) {
                                requestReceivedImage.setVisibility(View.VISIBLE);
                                driverAssignedImage.setVisibility(View.VISIBLE);
                                driverontheWayImage.setVisibility(View.VISIBLE);
                                callDrivereBtn.setVisibility(View.VISIBLE);
                                driverImage.setVisibility(View.VISIBLE);
                                driverName.setVisibility(View.VISIBLE);
                                otpTxt.setVisibility(View.VISIBLE);
                                driverName.setTextColor(getResources().getColor(R.color.black));
                                driverAssignedHeading.setTextColor(getResources().getColor(R.color.black));
                                ontheWayHeading.setTextColor(getResources().getColor(R.color.black));
                                Log.d("TripType", jsonObject.optString("tripType"));
                                Log.d("TripCategory", jsonObject.optString("tripCategory"));
                                if (jsonObject.optString("tripType").equals("oneway") && jsonObject.optString("tripCategory").equals("outstation"))
                                {
                                    cancelLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    cancelLayout.setVisibility(View.VISIBLE);
                                }
                                mailInvoiceLayout.setVisibility(View.GONE);
                            } else if (jsonObject.optString("status").equals("onGoing")) {
                                requestReceivedImage.setVisibility(View.VISIBLE);
                                driverAssignedImage.setVisibility(View.VISIBLE);
                                driverontheWayImage.setVisibility(View.VISIBLE);
                                callDrivereBtn.setVisibility(View.VISIBLE);
                                driverImage.setVisibility(View.VISIBLE);
                                driverName.setVisibility(View.VISIBLE);
                                otpTxt.setVisibility(View.VISIBLE);
                                cancelLayout.setVisibility(View.GONE);

                                driverName.setTextColor(getResources().getColor(R.color.black));
                                driverAssignedHeading.setTextColor(getResources().getColor(R.color.black));
                                ontheWayHeading.setTextColor(getResources().getColor(R.color.black));

                                mailInvoiceLayout.setVisibility(View.GONE);
                            } else if (jsonObject.optString("status").equals("DRIVER ARRIVED")) {
                                requestReceivedImage.setVisibility(View.VISIBLE);
                                driverAssignedImage.setVisibility(View.VISIBLE);
                                driverontheWayImage.setVisibility(View.VISIBLE);
                                callDrivereBtn.setVisibility(View.VISIBLE);
                                driverImage.setVisibility(View.VISIBLE);
                                driverName.setVisibility(View.VISIBLE);
                                otpTxt.setVisibility(View.VISIBLE);
                                cancelLayout.setVisibility(View.GONE);
                                driverName.setTextColor(getResources().getColor(R.color.black));
                                driverAssignedHeading.setTextColor(getResources().getColor(R.color.black));
                                ontheWayHeading.setTextColor(getResources().getColor(R.color.black));

                                mailInvoiceLayout.setVisibility(View.GONE);
                            }
                            else if (jsonObject.optString("status").equals("completed"))
                            {

                                // Completed trip: two editors write to the same "MyPref" file. The
                                // first writes the usual booking keys; the second writes the trip
                                // and driver IDs, the completed booking ID and
                                // tripCompletionStatus true. The app then restarts at
                                // SplashActivity.
                                SharedPreferences.Editor editor2 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                editor2.putString("customerId", CustomerID);
                                editor2.putString("status", "newBooking");
                                editor2.putString("bookingid", getIntent().getStringExtra("BookingID"));
                                editor2.putString("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                editor2.putString("requestIds", getIntent().getStringExtra("requestId"));
                                editor2.putString("tripCategorys", getIntent().getStringExtra("tripCategory"));

                                editor2.putBoolean("bookingstatus", false);
                                editor2.apply();

                                final SharedPreferences.Editor editor1 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                editor1.putString("customerId", CustomerID);
                                editor1.putString("tripstatus", "newBooking");
                                editor1.putString("TripId", trip.optString("id"));
                                editor1.putString("DriverId", driver.optString("id"));
                                editor1.putString("completedDRIVERID", driver.optString("id"));
                                editor1.putString("completedTripID", trip.optString("id"));
                                editor1.putString("completedBookingID", getIntent().getStringExtra("BookingID"));
                                editor1.putBoolean("tripCompletionStatus", true);
                                editor1.apply();


                                final Intent intent = new Intent(LastBookingforthisCustomer.this, SplashActivity.class);
                                startActivity(intent);
                                finish();


                            }
                            else if (jsonObject.optString("status").equals("Your Ride Has Accepted")) {
                                // "Your Ride Has Accepted" and "cancelled" both write the usual
                                // booking keys and go to the home screen.
                                mailInvoiceLayout.setVisibility(View.GONE);

                                SharedPreferences.Editor editor1 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                editor1.putString("customerId", CustomerID);
                                editor1.putString("status", "newBooking");
                                editor1.putString("bookingid", getIntent().getStringExtra("BookingID"));
                                editor1.putString("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                editor1.putString("requestIds", getIntent().getStringExtra("requestId"));
                                editor1.putString("tripCategorys", getIntent().getStringExtra("tripCategory"));
                                editor1.putBoolean("bookingstatus", false);
                                editor1.apply();


                                Intent intent = new Intent(LastBookingforthisCustomer.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            }

                            else if (jsonObject.optString("status").equals("cancelled")) {
                                mailInvoiceLayout.setVisibility(View.GONE);

                                SharedPreferences.Editor editor1 = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                editor1.putString("customerId", CustomerID);
                                editor1.putString("status", "newBooking");
                                editor1.putString("bookingid", getIntent().getStringExtra("BookingID"));
                                editor1.putString("scheduleId", getIntent().getStringExtra("SCHEDULEID"));
                                editor1.putString("requestIds", getIntent().getStringExtra("requestId"));
                                editor1.putString("tripCategorys", getIntent().getStringExtra("tripCategory"));
                                editor1.putBoolean("bookingstatus", false);
                                editor1.apply();


                                Intent intent = new Intent(LastBookingforthisCustomer.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            }

                            else {
                                // Any status not named above hides the progress images and the
                                // driver views.
                                driverName.setVisibility(View.GONE);
                                otpTxt.setVisibility(View.GONE);
                                requestReceivedImage.setVisibility(View.GONE);
                                driverAssignedImage.setVisibility(View.GONE);
                                driverontheWayImage.setVisibility(View.GONE);
                                callDrivereBtn.setVisibility(View.GONE);
                                driverImage.setVisibility(View.GONE);
                                driverName.setVisibility(View.GONE);

                            }


                            // getDouble throws JSONException when an address or its coordinates
                            // are missing. The catch below then shows an "Error" Toast, and the
                            // call button and route setup are skipped.
                            double fromLat = pickupFullAddress.getDouble("latitude");
                            double toLat = dropFullAddress.getDouble("latitude");
                            double fromLon = pickupFullAddress.getDouble("longitude");
                            double toLon = dropFullAddress.getDouble("longitude");
                            pickupLatlng = new LatLng(fromLat, fromLon);
                            dropLatlng = new LatLng(toLat, toLon);
                            // Built with optString, so a missing driver field shows as empty text.
                            driverName.setText(driver.optString("firstName") + " " + driver.optString("lastName") +" and Mobile No "+driver.optString("mobileNo"));
                            otpTxt.setText(" OTP : "+trip.optString("otp"));

                            // Picasso shows the bundled driver drawable while loading and when
                            // loading fails; centerCrop needs the resize to 100 by 100 pixels.
                            Picasso.get().load("https://storage.backend.example/uploads/drivers/" + driver.optString("driverImageUrl")).centerCrop().resize(100, 100).error(R.drawable.driver).placeholder(R.drawable.driver).into(driverImage);


                            // The listener needs a final reference because driver is reassigned
                            // above.
                            final JSONObject finalDriver = driver;
                            callDrivereBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Without CALL_PHONE this tap only asks for the permission,
                                    // with request code 9945, and returns. Once the permission is
                                    // granted, a later tap places the call with ACTION_CALL, which
                                    // dials at once, unlike ACTION_DIAL.
                                    if (ActivityCompat.checkSelfPermission(LastBookingforthisCustomer.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        //If permission not Granted, Request Permission
                                        ActivityCompat.requestPermissions(LastBookingforthisCustomer.this, new String[]{Manifest.permission.CALL_PHONE}, 9945);
                                        return;
                                    }
                                    String phone = finalDriver.optString("mobileNo");
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + phone));
                                    startActivity(callIntent);

                                }
                            });

                            // When there is a drop place ID, the route from pickup to drop is
                            // drawn; without one, the camera only centres on pickup at zoom 11.
                            if (!jsonObject.optString("dropPlaceId").equals("")) {
                                getDirection(pickupLatlng.latitude, pickupLatlng.longitude, dropLatlng.latitude, dropLatlng.longitude, "direction");


                            } else {


                                LatLng latLng = new LatLng(fromLat, fromLon);

                                MarkerOptions options = new MarkerOptions();
                                options.position(latLng);
                                options.title("Current Position");
                                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                                // The booking can arrive before the map: the camera moves once it is there.
                                mapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
                                    }
                                });
                            }


                        } catch (JSONException e) {
                            // A malformed reply, or a required field that is missing, shows the
                            // exception text in a Toast; views already changed before the failure
                            // keep their new state.
                            e.printStackTrace();
                            Log.d("LastBookingResponse er ", e.toString());
                            Toast.makeText(LastBookingforthisCustomer.this, "Error " + e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // The screen stays in its initial state with all progress views hidden, and
                    // says that the booking could not be had.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(LastBookingforthisCustomer.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
        AppController.getInstance().addToRequestQueue(stringRequest, "last_booking");

    }

    /**
     * Logs long text in pieces of 4,000 characters, because logcat cuts long entries. Example:
     * 9,500 characters log as 4,000, 4,000 and 1,500 through two recursive calls. An empty string
     * logs one empty entry.
     */
    public static void longInfo(String str) {
        if (str.length() > 4000) {
            Log.i("RoutesArrayDetails", str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.i("RoutesArrayDetails", str);
    }

    // Decodes a Google encoded polyline string
    private List<LatLng> decodePoly(String encoded) {
        // Each value is read as 5-bit groups: a character minus 63 gives one group, bit 0x20 means
        // another group follows, and groups are joined low bits first. An odd total is negative
        // and is stored as the bitwise NOT of the total shifted right by one. Values are deltas
        // from the previous point in units of 1e-5 degrees. Examples: "AA" gives 2 and 2, so
        // deltas 1 and 1 and the point (0.00001, 0.00001); "@" gives 1, so ~0 = -1; "_@" gives 32,
        // so 16. An empty string gives an empty list, and a string that ends inside a point makes
        // charAt throw.
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng( (((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }
    /**
     * Builds a Directions request for driving with alternatives. Coordinates are written with
     * Double.toString, so origin 12.5, 77.25 becomes "origin=12.5,77.25".
     */
    public String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString
                .append(Double.toString(sourcelog));
        urlString.append("&destination=");// to
        urlString
                .append(Double.toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));
        urlString.append("&sensor=false&mode=driving&alternatives=true");
        urlString.append("&key=YOUR_API_KEY");
        return urlString.toString();
    }
    /**
     * Only the "direction" mode sends a request; any other mode is just stored in
     * getdirectionmode. The error listener is empty, so a failed request draws nothing. The
     * request goes through the AppController queue with a 20-second timeout and Volley's default
     * retry count and backoff.
     */
    private void getDirection(double fromlat, double fromlon, double tolat, double tolon, final String mode) {
        getdirectionmode = mode;
        String url = makeURL(fromlat, fromlon, tolat, tolon);
        final LatLng finalSource = new LatLng(fromlat, fromlon);
        final LatLng finalDestination = new LatLng(tolat, tolon);
        if (mode.equals("direction")) {

            StringRequest stringRequest = new StringRequest(
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    drawPath(finalSource, finalDestination, response, mode);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(LastBookingforthisCustomer.this);
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    public void drawPath(LatLng start, LatLng dest, String jsonData,
                         String mode) {
        // Straight-line distance between the static pickup and drop points, not the road length.
        // It is computed before parsing, so it is set even when the reply cannot be read;
        // pickupLatlng must not be null here.
        kilometer = SphericalUtil.computeDistanceBetween(pickupLatlng, dropLatlng) / 1000;
        try {
            // Flattens the route into one list: for each leg a distance map, then a duration map,
            // then one map for each decoded point of each step. The reading loop below treats
            // index 0 and index 1 as the leg summary and everything after them as points.
            List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
            final JSONObject json = new JSONObject(jsonData);
            JSONArray routeArray = json.getJSONArray("routes");
            longInfo(routeArray.toString());

            JSONObject firstRoute = routeArray.getJSONObject(0);
            JSONArray firstRouteLegs = firstRoute.getJSONArray("legs");
            JSONObject firstLeg = firstRouteLegs.getJSONObject(0);
            JSONObject firstLegDistance = firstLeg.getJSONObject("distance");


            int routesSize ;
           if(routeArray.length()<=5)
           {
               routesSize=routeArray.length();
           }
           else
           {
               routesSize=5;
           }
            Log.d("Routlen",""+routesSize);
            // Only route 0 is expanded, even though the request asks for alternatives, so routes
            // ends up holding a single path.
            JSONArray jlegs = ((JSONObject) routeArray.get(0))
                    .getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

            for (int j = 0; j < jlegs.length(); j++) {

                JSONObject distance = ((JSONObject) jlegs.get(j)).getJSONObject("distance");
                HashMap<String, String> distanceMap = new HashMap<String, String>();
                String distanceInStr = distance.getString("text");

                distanceMap.put("distance", distanceInStr);
                JSONObject duration = ((JSONObject) jlegs.get(j)).getJSONObject("duration");

                HashMap<String, String> durationMap = new HashMap<>();
                String durationInStr = duration.getString("text");
                durationMap.put("duration", durationInStr);

                JSONObject durationEstimate = ((JSONObject) jlegs.get(j)).getJSONObject("duration");
                int estimatedtimeInSec = durationEstimate.getInt("value");

                Log.d("Estimated", "time " + estimatedtimeInSec + " Seconds");

                JSONArray jSteps = ((JSONObject) jlegs.get(j)).getJSONArray("steps");

                path.add(distanceMap);
                path.add(durationMap);

                for (int k = 0; k < jSteps.length(); k++) {

                    String polyline = "";
                    polyline = (String) ((JSONObject) ((JSONObject) jSteps
                            .get(k)).get("polyline")).get("points");
                    List<LatLng> list = decodePoly(polyline);

                    for (int l = 0; l < list.size(); l++) {
                        HashMap<String, String> pointMap = new HashMap<String, String>();
                        pointMap.put("lat",
                                Double.toString(list.get(l).latitude));
                        pointMap.put("lng",
                                Double.toString(list.get(l).longitude));

                        path.add(pointMap);
                    }

                }
            }
            routes.add(path);

            // Traversing through all the routes
            MarkerOptions markerOptions = new MarkerOptions();
            for (int i = 0; i < routes.size(); i++) {
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                List<HashMap<String, String>> routePath = routes.get(i);

                for (int j = 0; j < routePath.size(); j++) {
                    HashMap<String, String> pointss = routePath.get(j);
                    if (j == 0) {    // Get distance from the list
                        String distance = pointss.get("distance");
                    } else if (j == 1) { // Get duration from the list
                        String duration = pointss.get("duration");
                        continue;
                    } else {


                        double lat = Double.parseDouble(pointss.get("lat"));
                        double lng = Double.parseDouble(pointss.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);

                    }
                }
                PolylineOptions lineOptions = null;
                if (i == 0) {
                    finalZindex = finalZindex + 10;


                    lineOptions = new PolylineOptions().addAll(points).width(10).color(Color.BLACK).geodesic(true).zIndex(finalZindex);
                } else {
                    finalZindex = finalZindex - 2;

                    lineOptions = new PolylineOptions().addAll(points).width(10).color(ContextCompat.getColor(LastBookingforthisCustomer.this, R.color.aluminum)).geodesic(true).zIndex(finalZindex);
                }


                // Drawing polyline in the Google Map for the i-th route


                pathline = mMap.addPolyline(lineOptions);
                // The first route becomes previousline, so the first polyline click has a line to
                // grey.
                if (i == 0) {
                    previousline = pathline;
                }
                // Polylines do not take clicks by default; this lets the polyline listener set in
                // onMapReady receive taps on the route.
                pathline.setClickable(true);


                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(pickupLatlng);
                builder.include(dropLatlng);


            }
            Log.d("RoutMeasure", "ListMeasureSize " + routes.size());
            Log.d("RoutMeasure", "ListMeasureSize " + routes.size());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Markers and camera are set even when parsing failed, so the pickup and drop balls appear
        // without a line. They use mMap, so onMapReady must have run before the directions reply
        // arrives.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(start);
        builder.include(dest);

        mMap.addMarker(new MarkerOptions()
                .position(start)
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_ball_green", 100, 100))));

        mMap.addMarker(new MarkerOptions()
                .position(dest)
                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_ball", 100, 100))));


        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Fits both points into a box as wide as the screen and 350 pixels shorter than it, padded
        // by a tenth of the width, with a 50 ms animation. Example: a 1080 by 2340 screen gives a
        // 1080 by 1990 box with 108 pixels of padding.
        CameraUpdate factory = CameraUpdateFactory.newLatLngBounds(bounds, width, height - 350, (int) (width * 0.1));
        mMap.animateCamera(factory, 50, null);
    }



    /**
     * Looks up the drawable by name at run time, so the name must match a drawable in this
     * package; the scaling uses no filtering.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // Padding of 320 pixels at top and bottom keeps map controls and camera targets inside the
        // uncovered middle of the map.
        mMap.setPadding(0, 320, 0, 320);

        mMap.isTrafficEnabled();
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setOnMarkerDragListener(this);
        // Without either location permission the method returns here. The location layer,
        // long-click, polyline-click and camera listeners, and the button move below, are then all
        // skipped for this map.
        if (ActivityCompat.checkSelfPermission(LastBookingforthisCustomer.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LastBookingforthisCustomer.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        } else {
            mMap.setMyLocationEnabled(true);


            mMap.setOnMapLongClickListener(this);
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                }
            });
            mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {

                @Override
                public void onPolylineClick(Polyline polyline) {
                    try {


                        // The clicked line goes one z-level above every line drawn or clicked
                        // before and turns blue, and the previously highlighted line turns
                        // translucent grey. Any exception is caught and printed.
                        finalZindex++;

                        previousline.setColor(ContextCompat.getColor(LastBookingforthisCustomer.this, R.color.colorTranparantGrey));
                        pathline = polyline;

                        polyline.setZIndex(finalZindex);
                        polyline.setColor(Color.BLUE);
                        previousline = polyline;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    // Block touches while the camera is moving
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    LatLng latLngs = mMap.getCameraPosition().target;
                    if (ActivityCompat.checkSelfPermission(LastBookingforthisCustomer.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LastBookingforthisCustomer.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                }
            });
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // This clears FLAG_NOT_TOUCHABLE, which was set when movement started.
                    // Touches return only when the camera reaches idle.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            });

            // Move the map's location button to the bottom right corner
            try {
                // Finds the built-in location button by its view tag and takes its parent; if the
                // tag is not found, the chain throws and the catch below handles it. post runs the
                // change after the parent has been laid out, when its children carry
                // RelativeLayout parameters.
                final ViewGroup parent = (ViewGroup) mapFragment.getView().findViewWithTag("GoogleMapMyLocationButton").getParent();
                parent.post(new Runnable() {
                    public void run() {

                        try {

                            // Every child of that parent is moved, not only the button: the left
                            // and top rules are cleared, the right and bottom rules set, the
                            // bottom margin set to 100 pixels and the right margin copied from the
                            // left.
                            int size = parent.getChildCount();
                            int i = 0;
                            while (i < size) {
                                View j = parent.getChildAt(i);
                                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) j.getLayoutParams();
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                rlp.rightMargin = rlp.leftMargin;
                                rlp.bottomMargin = 100;
                                j.requestLayout();
                                i++;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }


    /**
     * One poll: fetches the driver by driverId with the vehicle and its category, moves the
     * vehicle marker, and then schedules the next poll through updateLocation. That happens on
     * success, on a request error and on a parsing exception alike, so once started the loop runs
     * every ten seconds. The cache is cleared first so each poll gets a fresh reply instead of a
     * cached one.
     */
    public void getDriverPosition() {

        String url = "https://www.backend.example/api/Drivers?filter[include][vehicle]=category&filter[where][id]="+driverId;
        Log.d("getDriverPositionUrl", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DriverLocationResponse", response);
                try {

                    // An empty array throws at getJSONObject(0); the exception is caught, and the
                    // next poll is still scheduled.
                    JSONArray data = new JSONArray(response);
                    JSONObject driverObj = data.getJSONObject(0);
                    JSONObject vehicle = new JSONObject();
                    JSONObject loc = new JSONObject();
                    JSONObject vehicleDetails = new JSONObject();
                    if (driverObj.has("vehicle")) {
                        vehicle = driverObj.getJSONObject("vehicle");
                    }
                    if (vehicle.has("location")) {
                        loc = vehicle.getJSONObject("location");
                    }
                    if (vehicle.has("category")) {
                        vehicleDetails = vehicle.getJSONObject("category");
                    }
                    lat_vehicle = loc.optDouble("lat");
                    lon_vehicle = loc.optDouble("lng");
                    // The category name chooses the marker icon in addCarMarker; it is "" when the
                    // vehicle has no category.
                    movetoTrack(lat_vehicle, lon_vehicle, vehicleDetails.optString("name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                updateLocation();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                updateLocation();
            }
        });
        AppController.getInstance().getRequestQueue().getCache().clear();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "req_tag");
    }


    public void updateLocation() {
        // The Handler binds to the looper of the calling thread. Volley delivers responses on the
        // main thread, so each next poll is posted there after 10,000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDriverPosition();
            }
        }, 10000);
    }

    /**
     * Required by RoutingListener and left empty; routes are drawn by drawPath from the Directions
     * reply instead.
     */
    @Override
    public void onRoutingFailure(RouteException e) {

    }

    @Override
    public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {


    }


    @Override
    public void onRoutingStart() {

    }

    @Override
    public void onRoutingCancelled() {

    }

    /**
     * Long-clicks and marker drags reach these empty methods, so they have no effect.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {


    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }


    /**
     * Applies one polled position. The first position adds the marker. Each later one turns the
     * marker to the new bearing, glides it to the position, and pans the camera there while
     * keeping its bearing, tilt and zoom.
     */
    public void movetoTrack(double lat, double lng, String category) {
        LatLng latLng = new LatLng(lat, lng);


        if (mCarMarker == null) {
            addCarMarker(lat, lng, category);
            Log.d("MarkerNull", "null");
        } else {
            // != compares references, and latLng is a new object on each call, so this branch runs
            // whenever latLngOld is set. For unchanged coordinates the bearing works out to 0, so
            // no rotation starts.
            if (latLngOld != null && latLng != latLngOld) {
                bearing = (float) bearingBetweenLocations(latLngOld, latLng);
                Log.d("bearing", bearing + "");

                if (bearing != 0) {
                    try {
                        rotateMarker(mCarMarker, bearing);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d("Rotation", "callednotnull");
                Log.d("MarkerNull", "notnull");
            }

            // latLngOld moves to this position before the glide, so the next poll measures its
            // bearing from here.
            latLngOld = latLng;
            animateMarker(mCarMarker, latLng, false);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .bearing(mMap.getCameraPosition().bearing)
                    .tilt(mMap.getCameraPosition().tilt)
                    .zoom(mMap.getCameraPosition().zoom)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            Log.d("CameraAnimated", "CameraAnimated");
        }

    }

    //for only car marker animation
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        // Glides the marker in a straight line from where it is to toPosition over 7 seconds, one
        // step every 16 ms, about 60 steps a second. Example: 3.5 s in, t is 0.5 and the marker is
        // halfway. Polls come every 10 seconds plus network time, so a glide normally ends before
        // the next one starts. The start point is the marker position passed through the screen
        // projection, which rounds it to a screen pixel.
        try {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = mMap.getProjection();
            Point startPoint = proj.toScreenLocation(marker.getPosition());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 7000;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed
                            / duration);
                    double lng = t * toPosition.longitude + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t)
                            * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        // Visibility is set only after the last step, according to hideMarker.
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the marker from its current rotation to toRotation over 500 ms in 16 ms steps,
     * blending in a straight line. Example: going from 0 to 90, the marker is at 45 after 250 ms.
     * The method always returns true.
     */
    public static boolean rotateMarker(final Marker marker, final float toRotation) throws Exception {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        final float startRotation = marker.getRotation();
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                isMarkerRotating = true;

                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);

                float rot = t * toRotation + (1 - t) * startRotation;

                marker.setRotation(-rot > 180 ? rot / 2 : rot);

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    isMarkerRotating = false;
                }

            }
        });
        return true;

    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north, brought into the range 0 up to 360. Degrees are turned into radians with PI taken as
     * 3.14159. Example: moving due north gives dLon 0, y 0 and a positive x, so 0; moving east
     * along the equator gives x 0 and a positive y, so 90; moving west gives -90, which the +360
     * and modulo turn into 270.
     */
    public double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Last position handed to addCarMarker.
     */
    private static LatLng latLng;
    /**
     * Any "MyData" local broadcast reloads the booking, so a status change reported elsewhere
     * redraws the progress views.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("CalledLastBooking", "RealTime");
            getLastBookingForCustomer();

        }
    };

    /**
     * Creates the vehicle marker at the first polled position, stores that position in lat_vehicle
     * and lon_vehicle, zooms to 16 there and turns the marker to a bearing. When the map is not
     * ready it returns before adding anything, so mCarMarker stays null and the next poll tries
     * again.
     */
    public void addCarMarker(double lat, double lng, String category) {

        latLng = new LatLng(lat, lng);
        lat_vehicle = latLng.latitude;
        lon_vehicle = latLng.longitude;

        Log.d("Marker", "addCustomMarker()");
        if (mMap == null) {
            return;
        }

        // "e rickshaw" falls through to "Auto" and gets its icon; every other name, including "",
        // gets the car icon. The matching is case-sensitive.
        switch (category) {
            case "Bike":

                mCarMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)

                        .flat(true)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.newbikemarker)));

                break;

            case "e rickshaw":

            case "Auto":
                mCarMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)

                        .flat(true)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.newautomarker)));
                break;


            default:
                mCarMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)

                        .flat(true)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.carmarkernew)));
                break;
        }
        mMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(latLng, 16));

        // With no earlier position, the bearing is measured from a point built from
        // lat_vehicle_old and lon_vehicle_old.
        if (latLngOld != null && latLng != latLngOld) {
            bearing = (float) bearingBetweenLocations(latLngOld, latLng);
            try {
                rotateMarker(mCarMarker, bearing);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Rotation", "callednotnull");

        } else {
            latLngOld = new LatLng(lat_vehicle_old, lon_vehicle_old);
            bearing = (float) bearingBetweenLocations(latLngOld, latLng);

            try {
                rotateMarker(mCarMarker, bearing);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Rotation", "callednull");
        }
        // Becomes the start point for the next bearing in movetoTrack.
        latLngOld = latLng;

    }

    /**
     * The receiver is registered here and unregistered in onStop, so booking reloads happen only
     * while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Any exception from unregistering is caught and ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {

        }
    }

}
