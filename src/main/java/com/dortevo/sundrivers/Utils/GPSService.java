/*
 * Publishes location data through static fields that other code reads without binding. onCreate
 * seeds location from the network and then the GPS last known position, so GPS wins when both
 * exist, and it registers for updates from both providers. onLocationChanged keeps only the newest
 * position, and onDestroy unregisters.
 */
package com.dortevo.sundrivers.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps the device's latest fix in {@link #location} for the place search, and the client handle
 * that the Places look-ups take. Without the location permission it keeps no fix.
 */
public class GPSService extends Service implements LocationListener {

    public static Location location;
    public static GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient(this);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Network comes first, so a GPS reading, if there is one, overwrites it.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                }
                // Asks for updates no more often than every 10000 ms and only after at least 10 m
                // of movement.
                locationManager.requestLocationUpdates(provider, 10000, 10, this);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or an absent provider ends the loop; a provider handled earlier
            // keeps its registration.
            Log.d("GPSService", "no location: " + e);
        }
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is only started.
        return null;
    }
}
