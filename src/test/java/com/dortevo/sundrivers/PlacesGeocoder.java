/*
 * Robolectric shadow for the platform Geocoder that always reports itself present and answers
 * lookups from /places.json on the test classpath. Each getFromLocation call reads the file again,
 * finds the entry closest to the given coordinate in raw degrees, and returns it as at most one
 * Address. Tests that list this class under @Config(shadows = ...) get these answers instead of
 * the framework's.
 */
package com.dortevo.sundrivers;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** The platform geocoder is a device service: here it answers with the nearest place of the stand-in's places data. */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    @Implementation
    protected static boolean isPresent() {
        // Answering true lets callers that check isPresent() go on to call getFromLocation.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws JSONException {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token; the resource must hold a JSON array.
        JSONArray places = new JSONArray(new Scanner(PlacesGeocoder.class.getResourceAsStream("/places.json"), "UTF-8").useDelimiter("\\A").next());
        JSONObject nearest = null;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            // The strict < keeps the earlier entry when two are equally near; an empty array
            // leaves nearest null.
            if (nearest == null || distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                nearest = place;
            }
        }
        List<Address> found = new ArrayList<>();
        // No places, or a maxResults of zero or less, gives an empty list; otherwise exactly one
        // address is returned, however large maxResults is.
        if (nearest != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            // Every key read here must be present, or getString/getDouble throws JSONException out
            // of the lookup.
            address.setAddressLine(0, nearest.getString("description"));
            address.setLocality(nearest.getString("locality"));
            address.setAdminArea(nearest.getString("state"));
            address.setPostalCode(nearest.getString("postalCode"));
            address.setCountryName(nearest.getString("country"));
            address.setLatitude(nearest.getDouble("lat"));
            address.setLongitude(nearest.getDouble("lng"));
            found.add(address);
        }
        return found;
    }

    private static double distance(JSONObject place, double latitude, double longitude) throws JSONException {
        // Planar distance in degrees, not a great-circle distance: from (0, 0), a place at lat 3,
        // lng 4 scores 5.
        return Math.hypot(place.getDouble("lat") - latitude, place.getDouble("lng") - longitude);
    }
}
