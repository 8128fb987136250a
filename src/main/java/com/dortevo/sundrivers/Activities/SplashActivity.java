/*
 * Picks the first screen from stored state. A trip flagged complete in MyPref leads to payment, a
 * row in the user table leads to Home, and otherwise registration opens with an empty referral
 * code. On the payment path the pay intent is filled from MyPref, the flag is cleared, and the
 * launcher waits for the last-ride request. The answer overwrites the extras only when it
 * succeeds. In every case the payment screen then starts and the launcher finishes.
 */
package com.dortevo.sundrivers.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.Utils.AppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a completed trip goes to its payment, a registered customer to Home, anyone else
 * to registration.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        Intent next;
        // Checked before the user count, so a pending payment takes priority even for a registered
        // customer.
        if (pref.getBoolean("tripCompletionStatus", false)) {
            next = new Intent(this, PayAmountActivity.class);
            next.putExtra("TripId", pref.getString("TripId", ""));
            next.putExtra("DriverId", pref.getString("DriverId", ""));
            next.putExtra("bookingId", pref.getString("completedBookingID", ""));
            next.putExtra("orderId", pref.getString("orderId", ""));
            next.putExtra("totalFare", pref.getString("totalPayable", ""));
            // Cleared before the request goes out, so the next launch skips payment even if this
            // one never reaches the pay screen.
            pref.edit().putBoolean("tripCompletionStatus", false).apply();
            payLastRide(next);
            // Returning here skips the startActivity and finish below; payLastRide does both once
            // Volley answers.
            return;
        } else if (new DataHelper(this).getUserCount() > 0) {
            next = new Intent(this, MainActivity.class);
        } else {
            next = new Intent(this, RegisterActivity.class);
            next.putExtra("referralCode", "");
        }
        startActivity(next);
        finish();
    }

    /** Asks the server for the customer's last ride and pays for it; without an answer, pays what MyPref holds. */
    private void payLastRide(final Intent pay) {

        JSONObject jsonObject1 = new JSONObject();
        String customerId = "";
        Cursor userCursor = new DataHelper(this).getUser();
        if (userCursor.moveToFirst()) {
            // Column 1 is userid in the user table. With no row the id stays empty and the request
            // still goes out.
            customerId = userCursor.getString(1);
        }
        userCursor.close();

        try {
            jsonObject1.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object's string form, for example {"customerId":"cust-1"}, becomes the details
        // query value.
        String url = "https://www.portal.example/api/Trips/getLastRideStatus?details=" + jsonObject1;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    JSONObject res = data.optJSONObject("res");
                    // Extras are replaced only when isSuccess is true and res is present;
                    // otherwise the values taken from MyPref stay.
                    if (data.optBoolean("isSuccess") && res != null) {
                        pay.putExtra("TripId", res.optString("id"));
                        pay.putExtra("DriverId", res.optString("driverId"));
                        pay.putExtra("bookingId", res.optString("bookingId"));
                        pay.putExtra("orderId", res.optString("orderId"));
                        pay.putExtra("totalFare", res.optString("totalFare"));
                    }
                } catch (JSONException e) {
                    Log.e("LastRideStatus", String.valueOf(e.getMessage()));
                }
                // Runs after success and after a JSON error alike, so a malformed answer still
                // reaches payment with the stored values.
                SplashActivity.this.startActivity(pay);
                SplashActivity.this.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error also goes to payment, carrying the values from MyPref.
                SplashActivity.this.startActivity(pay);
                SplashActivity.this.finish();
            }
        });
        // The tag groups this request in the shared queue, so it can be cancelled by tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "last_ride_status");
    }
}
