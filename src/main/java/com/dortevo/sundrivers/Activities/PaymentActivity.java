/*
 * Charges the amount passed in the launching intent through Razorpay Checkout and reports a
 * successful payment to the server. onCreate shows the amount and order id from the intent and
 * builds a one-item cart from the car extras. The pay button calls startPayment, which reads the
 * amount and the local user row at tap time and opens Checkout. Checkout answers through
 * onPaymentSuccess, which sends the payment id on to orderConfirmBooking, or through
 * onPaymentError, which only shows a toast. getTripStatusWhichIsCompletedOrNot asks the server for
 * the customer's last ride and routes to rating, home or login based on the reply.
 */
package com.dortevo.sundrivers.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity implements PaymentResultListener {

    private static final String TAG = PaymentActivity.class.getSimpleName();
    Integer prices;
    Double amount =0.0;

    DataHelper dbHelper;
    /**
     * Filled from the local user row each time startPayment runs, and the values persist between
     * calls. customerEmail stays null until a row has been read.
     */
    String customerId,customerName,customerEmail,customerMobileNo,customerPassword;

    JSONArray cartItemsArray;
    JSONObject pickUpObject;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper=new DataHelper(this);
        setContentView(R.layout.activity_paymentrazorpay);

        Checkout.preload(getApplicationContext());

        // Payment button from the XML layout
        Button button = findViewById(R.id.btn_pay);
        TextView textView = findViewById(R.id.pricetext);
        TextView ordertext = findViewById(R.id.order_id);
        textView.setText("₹"+getIntent().getStringExtra("amount"));
        ordertext.setText("Order #"+getIntent().getStringExtra("orderid"));
        // Holds a single cart entry built from the car extras. Because of the "" + prefix, a
        // missing extra becomes the text "null" rather than an empty value. In the code shown, the
        // array is only logged.
        cartItemsArray = new JSONArray();
        JSONObject productObj2=new JSONObject();
        try {
            productObj2.putOpt("ProductID",""+getIntent().getStringExtra("carid"));
            productObj2.putOpt("ProductTitle",""+getIntent().getStringExtra("carname"));
            productObj2.putOpt("ProductQuantity","1");
            productObj2.putOpt("ProductPrice",""+getIntent().getStringExtra("totalprice"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cartItemsArray.put(productObj2);
        Log.d("CARTITEMLOG",cartItemsArray.toString());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment();
            }
        });
    }

    /**
     * Reads the amount and the user details when the button is tapped. A missing or non-numeric
     * "amount" extra throws here. With no user row, customerEmail is still null and its length()
     * call throws. Either case ends in the error toast, and Checkout is not opened.
     */
    public void startPayment() {

        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", "CITY RIDES");
            options.put("description", getIntent().getStringExtra("orderid"));
            options.put("currency", "INR");

            amount= Double.valueOf(getIntent().getStringExtra("amount"));
            // The checkout takes the amount in paise, a whole number.
            options.put("amount", Math.round(amount*100));
            // Columns 1, 2, 4 and 5 are read as the id, email, mobile number and name.
            Cursor userCursor = dbHelper.getUser();
            if (userCursor.moveToFirst()) {
                customerEmail = userCursor.getString(2);
                customerMobileNo = userCursor.getString(4);
                customerName = userCursor.getString(5);
                customerId = userCursor.getString(1);
            }
            userCursor.close();

            JSONObject preFill = new JSONObject();
            if(customerEmail.length()!=0){ preFill.put("email",customerEmail);}else {preFill.put("email","");}
            preFill.put("contact",customerMobileNo);

            options.put("prefill", preFill);
            Log.d("paymentOptions",options.toString());
            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Toasts the Checkout payment id and passes it to orderConfirmBooking. An exception there is
     * only logged, not shown to the user.
     */
    @Override
    public void onPaymentSuccess(String s) {
        try {
            Toast.makeText(this, "Payment Successful: " + s, Toast.LENGTH_SHORT).show();
            orderConfirmBooking(s);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Shows Checkout's error code and description. Nothing is sent to the server after a failed
     * payment.
     */
    @Override
    public void onPaymentError(int i, String s) {
        try {
            Toast.makeText(this, "Payment failed: " + i + " " + s, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    /**
     * Posts {"details":{orderId, customerId, amt, paymentId, isSuccess:true}} to the server.
     * customerId comes from the "userid" extra, and amt is the raw amount text rather than the
     * parsed double. A data.isSuccess of true opens PaymentsActivity without finishing this
     * screen. A missing or false flag toasts data.errorMessage. A reply without "data" is only
     * printed.
     */
    private void orderConfirmBooking(String transationId) {
        JSONObject mainObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId",getIntent().getStringExtra("orderid"));
            jsonObject.put("customerId",getIntent().getStringExtra("userid"));
            jsonObject.put("amt",getIntent().getStringExtra("amount"));
            jsonObject.put("paymentId",transationId);
            jsonObject.put("isSuccess",true);
            mainObj.put("details", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Interested",mainObj.toString());
        JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(Request.Method.POST, "https://www.portal.example/api/CustomerWalletHistories/paymentSuccess", mainObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Responefaq",response.toString());
                try {
                    JSONObject insert=response.getJSONObject("data");
                    if(insert.optBoolean("isSuccess")!=false){
                        Intent intent=new Intent(PaymentActivity.this,PaymentsActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PaymentActivity.this,insert.optString("errorMessage"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dislikeBusinessError",error.toString());
                Toast.makeText(PaymentActivity.this,"Oops Something went wrong",Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Uses the same 30-second timeout with default retries and backoff as the other requests
        // here.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "dislike_taq");
    }

    /**
     * Looks up the customer's last ride and routes based on the reply. Every route other than
     * rating waits 3000 ms and then finishes this screen. Rating opens immediately, without
     * finishing, only when data.isSuccess is true, a local user exists, a res object is present,
     * ratingTrip is absent or empty, and res.status is "completed". Any other case goes to
     * MainActivity if a local user exists, or to LoginActivity if not.
     */
    private void getTripStatusWhichIsCompletedOrNot(){

        JSONObject jsonObject1 = new JSONObject();
        Cursor userCursor = dbHelper.getUser();
        if (userCursor.moveToFirst()) {
            // With no user row the previous customerId is kept. If that value is null, org.json's
            // put drops the key and details becomes {}.
            customerId = userCursor.getString(1);
        }

        try {
            jsonObject1.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the details object as JSON text in the details query parameter, for example
        // details={"customerId":"42"}.
        String url = "https://www.portal.example/api/Trips/getLastRideStatus?details=" + jsonObject1;
        Log.d("StatusUrl", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("StatusResponse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    if (jsonObject2.optBoolean("isSuccess")) {
                        final Handler handler = new Handler();
                        if (dbHelper.getUser().getCount() > 0) {
                            if (jsonObject2.has("res")) {
                                JSONObject jsonObject3 = jsonObject2.getJSONObject("res");
                                JSONObject jsonObjectRatingTrip = new JSONObject();
                                if (jsonObject2.has("ratingTrip")) {
                                    jsonObjectRatingTrip = jsonObject2.getJSONObject("ratingTrip");
                                }
                                // An absent ratingTrip leaves this object empty, so it is treated
                                // like an empty one, meaning the ride has no rating yet.
                                if (jsonObjectRatingTrip.length() == 0) {
                                    // Only the status "completed" opens rating; "cancelled" and
                                    // every other status go home after the delay.
                                    if (!jsonObject3.optString("status").equals("cancelled") && jsonObject3.optString("status").equals("completed")) {
                                        // Passes the ride's id, driver, booking, order, fare and
                                        // response fields on to the rating screen.
                                        Intent ratingIntent = new Intent(PaymentActivity.this, RatingActivity.class);
                                        ratingIntent.putExtra("TripId", jsonObject3.optString("id"));
                                        ratingIntent.putExtra("DriverId", jsonObject3.optString("driverId"));
                                        ratingIntent.putExtra("bookingId", jsonObject3.optString("bookingId"));
                                        ratingIntent.putExtra("orderId", jsonObject3.optString("orderId"));
                                        ratingIntent.putExtra("totalFare", jsonObject3.optString("totalFare"));
                                        ratingIntent.putExtra("response", jsonObject3.optString("response"));
                                        startActivity(ratingIntent);
                                        Log.d("AlreadyGiven", "false");
                                    } else {
                                        Log.d("AlreadyGiven", "true");
                                        final Intent i = new Intent(PaymentActivity.this, MainActivity.class);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                PaymentActivity.this.startActivity(i);
                                                PaymentActivity.this.finish();
                                            }
                                        }, 3000);
                                    }
                                } else {
                                    Log.d("AlreadyGiven", "true");
                                    final Intent i = new Intent(PaymentActivity.this, MainActivity.class);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PaymentActivity.this.startActivity(i);
                                            PaymentActivity.this.finish();
                                        }
                                    }, 3000);
                                }
                            } else {
                                // With no res object, the route depends only on whether a local
                                // user row exists.
                                final Handler handler2 = new Handler();
                                if (dbHelper.getUser().getCount() > 0) {
                                    final Intent i = new Intent(PaymentActivity.this, MainActivity.class);
                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PaymentActivity.this.startActivity(i);
                                            PaymentActivity.this.finish();
                                        }
                                    }, 3000);
                                } else {
                                    final Intent loginIntent = new Intent(PaymentActivity.this, LoginActivity.class);
                                    handler2.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PaymentActivity.this.startActivity(loginIntent);
                                            PaymentActivity.this.finish();
                                        }
                                    }, 3000);
                                }
                            }
                        } else {
                            final Intent i1 = new Intent(PaymentActivity.this, LoginActivity.class);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentActivity.this.startActivity(i1);
                                    PaymentActivity.this.finish();
                                }
                            }, 3000);
                        }
                    } else {
                        Handler handler1 = new Handler();
                        if (dbHelper.getUser().getCount() > 0) {
                            final Intent homeIntent = new Intent(PaymentActivity.this, MainActivity.class);
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentActivity.this.startActivity(homeIntent);
                                    PaymentActivity.this.finish();
                                }
                            }, 3000);
                        } else {
                            Intent loginIntent = new Intent(PaymentActivity.this, LoginActivity.class);
                            handler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentActivity.this.startActivity(loginIntent);
                                    PaymentActivity.this.finish();
                                }
                            }, 3000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Shows a notice that cannot be cancelled. The positive button dismisses it, and the
            // negative button's listener is empty. show() is wrapped so that a failure to attach
            // the dialog is ignored.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PaymentActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage("Internet not available");
                builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                try {
                    builder.show();
                } catch (Exception e) {
                }
            }
        });

        // Queues the request from the main thread with a 30-second timeout and Volley's default
        // retries and backoff.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(stringRequest, "trip_taq");
            }
        });
    }
}
