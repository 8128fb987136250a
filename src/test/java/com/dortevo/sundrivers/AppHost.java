package com.dortevo.sundrivers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.Utils.GPSService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Loopback;
import backend.StubBackend;

/** Does the host's part for the tests: the stand-in backend, the main looper, the launcher's starts. */
public final class AppHost {

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts (or resets) the stand-in backend; the app's hosts point at it from then on. */
    public static StubBackend backend() {
        try {
            return StubBackend.start();
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts JSON to the stand-in backend, as another party (the driver's app, the web site) would. */
    public static void post(String pathAndQuery, org.json.JSONObject body) throws java.io.IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty(Loopback.SETTING) + pathAndQuery).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (post.getResponseCode() != 200) {
            throw new AssertionError("the stand-in answered " + post.getResponseCode());
        }
    }

    /** Runs the main looper until the condition holds: Volley delivers its answers there. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the seed customer as the registered user, as registration would. */
    public static void registerSeedCustomer() {
        new DataHelper(context()).adduser(context(), "cust-1", "asha@example.com", "123", "9000000001", "Asha", "ASHA01");
    }

    /** The host's part for the place search: the device's fix, and the location service that Home starts. */
    public static void startLocationService() {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.61);
        fix.setLongitude(85.14);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildService(GPSService.class).create();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    public static Intent waitForStart() {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    public static String waitForToast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
