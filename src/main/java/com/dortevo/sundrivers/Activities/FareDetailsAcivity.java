package com.dortevo.sundrivers.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevo.sundrivers.Fragments.DateTimeDialogFragment;
import com.dortevo.sundrivers.R;

/**
 * Fare details for the booking put together on Home; shows the chosen pickup date and time, which
 * a tap lets the customer choose again.
 */
public class FareDetailsAcivity extends AppCompatActivity {

    public static String selectedTime = "";
    public static TextView pickUpAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_details);
        selectedTime = getIntent().getStringExtra("SelectedTime");
        pickUpAddress = findViewById(R.id.pickUpAddress);
        pickUpAddress.setText(getIntent().getStringExtra("SelectedDate") + " ," + selectedTime);
        pickUpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.FromWhichPageisItIsSelected = "FareDetails";
                new DateTimeDialogFragment().show(getSupportFragmentManager(), "datePicker");
            }
        });
    }
}
