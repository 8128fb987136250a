package com.dortevo.sundrivers.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevo.sundrivers.Database.DataHelper;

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
        if (pref.getBoolean("tripCompletionStatus", false)) {
            next = new Intent(this, PayAmountActivity.class);
            next.putExtra("TripId", pref.getString("TripId", ""));
            next.putExtra("DriverId", pref.getString("DriverId", ""));
            next.putExtra("bookingId", pref.getString("completedBookingID", ""));
            next.putExtra("orderId", pref.getString("orderId", ""));
            next.putExtra("totalFare", pref.getString("totalPayable", ""));
            pref.edit().putBoolean("tripCompletionStatus", false).apply();
        } else if (new DataHelper(this).getUserCount() > 0) {
            next = new Intent(this, MainActivity.class);
        } else {
            next = new Intent(this, RegisterActivity.class);
            next.putExtra("referralCode", "");
        }
        startActivity(next);
        finish();
    }
}
