/*
 * Hosts the home screen and keeps the booking being built in public static fields, so the
 * date/time dialog and other screens can read and write them without an instance. onCreate records
 * itself in main, wires the pickup button to the date/time dialog, asks for the map asynchronously
 * and starts the location service. mMap stays null until onMapReady runs. selectDrop switches Home
 * from pickup to drop mode and uses pickupButton, so it needs onCreate to have run.
 * onActivityResult takes the place search answer for either drop request code and moves the camera
 * there.
 */
package com.dortevo.sundrivers.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevo.sundrivers.Fragments.DateTimeDialogFragment;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.GPSService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * The home screen: the map, the pickup button that opens the date/time dialog, and the booking
 * being put together, held in static fields that the date/time dialog reads and writes.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Both request codes are accepted by onActivityResult and handled identically, as a chosen
     * drop place.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP = 2;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE = 3;

    public static MainActivity main;
    public static GoogleMap mMap;
    public static Button pickupButton;
    public static ImageView markerBall;

    /**
     * FromWhichPageisItIsSelected records which screen opened the date/time dialog: Home sets it
     * to "Home" and Fare Details to "FareDetails" just before each show.
     */
    public static String selectedBooingType = "IN-CITY", selectedWayTrip = "One Way Trip", FromWhichPageisItIsSelected = "Home";
    public static String forOutStationSelectedDays = "", outstationOneWaySelectedTripType = "", selectedWayCarType = "";
    public static String forDriverStayAccomodation = "", forDriverStayAndFoodAccomodation = "";
    public static String forDriverStayAndFoodAccomodationLunch = "", forDriverStayAndFoodAccomodationDinner = "";
    public static String selectedVehicle = "", selectedVehicleId = "", selectedVehicleImage = "";
    public static String pickupAddress = "", street = "", locality = "", state = "", postalCode = "";
    public static String dropAddressDetails = "", destinationAddress = "", dropStreet = "", droplocality = "", dropState = "", droppostalCode = "";
    public static String outstationRoundTripStopPointsOne = "", outstationRoundTripStopPointsTwo = "", outstationRoundTripStopPointsThree = "";
    public static String roundtripDistanceMust = "", roundtripDurationMust = "";
    public static String timeSet = "", min = "";
    /**
     * Pickup date and time as DateTimeDialogFragment writes them, with month 1 to 12 and hour 0 to
     * 23, so a 6:05 pm pickup in March is month 3, hour 18, minute 5.
     */
    public static int ride_later_year, ride_later_month, ride_later_day, ride_later_hour, ride_later_minute;
    public static int return_ride_later_year, return_ride_later_month, return_ride_later_day, return_ride_later_hour, return_ride_later_minute;
    /**
     * Both points start at 0,0 until a place is chosen; onActivityResult replaces dropLatlng.
     */
    public static LatLng pickupLatlng = new LatLng(0, 0);
    public static LatLng dropLatlng = new LatLng(0, 0);
    /**
     * Only pickupEnabled is given an initializer, so it starts true and the other four start
     * false; selectDrop swaps pickupEnabled and dropEnabled.
     */
    public static boolean cardClicked, rideSelected, pickuplocation, dropEnabled, pickupEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept so static code elsewhere can reach the running Home instance.
        main = this;
        pickupButton = findViewById(R.id.pickupButton);
        markerBall = findViewById(R.id.markerBall);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // Starting the location service here lets it gather a last known position before the
        // customer searches for a place.
        startService(new Intent(this, GPSService.class));

        pickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set back to Home on every tap, because Fare Details sets it to FareDetails
                // before opening the same dialog.
                FromWhichPageisItIsSelected = "Home";
                new DateTimeDialogFragment().show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored statically; the camera move in onActivityResult goes through this reference.
        mMap = googleMap;
    }

    /**
     * Turns Home from choosing the pickup to choosing the drop point.
     */
    public static void selectDrop() {
        // The two flags are kept opposite; hiding the pickup button removes Home's way into the
        // date/time dialog.
        dropEnabled = true;
        pickupEnabled = false;
        pickupButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from either drop request is used, so a cancelled search
        // leaves dropLatlng as it was.
        if ((requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP || requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE)
                && resultCode == RESULT_OK && data != null) {
            // The search screen returns doubles, and its drop favourite returns texts.
            dropLatlng = new LatLng(Double.parseDouble(String.valueOf(data.getExtras().get("latitude"))),
                    Double.parseDouble(String.valueOf(data.getExtras().get("longitude"))));
            // Centres the camera on the chosen drop point at zoom level 16.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(dropLatlng, 16));
        }
    }
}
