/*
 * Robolectric tests call the Firebase messaging service directly and check everything it does in
 * response. Each test builds the service, hands it data messages made from JSON, drains the main
 * looper, and then checks the local "MyData" broadcasts, the notifications posted to the shadow
 * NotificationManager, shared preferences, and rows on the stub backend. setUp registers a
 * receiver that collects each broadcast's "status" extra, so tests can assert the order in which
 * statuses arrived. The token tests check the "FCMSharedPref" store and wait until the backend's
 * customer row carries the device id.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortevo.sundrivers.Activities.SplashActivity;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;
import com.dortevo.sundrivers.gcm.MyFirebaseInstanceIDService;
import com.dortevo.sundrivers.gcm.MyFirebaseMessagingService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    /**
     * Taken from AppHost.backend() before each test; deviceId() reads customer rows from it.
     */
    private StubBackend backend;
    /**
     * Status extras of every "MyData" broadcast since the last clear, in arrival order; a
     * broadcast without the extra adds null.
     */
    private final List<String> statuses = new ArrayList<>();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        LocalBroadcastManager.getInstance(AppHost.context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status"));
            }
        }, new IntentFilter("MyData"));
        // create() runs the service's onCreate, so messages reach a fully created service.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Hands the service a message as Firebase would: its data holds the JSON under "data". */
    private void push(JSONObject payload) {
        Bundle bundle = new Bundle();
        bundle.putString("data", payload.toString());
        service.onMessageReceived(new RemoteMessage(bundle));
        // Drains the main looper so broadcasts and notifications the service posted have been
        // handled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String title) throws Exception {
        // Only the title varies between these messages; the trip and driver ids are what
        // aCompletedRideIsStoredForPayment expects to find stored.
        push(new JSONObject().put("title", title).put("message", new JSONObject().put("TripId", "trip-1006").put("DriverId", "drv-1"))
                .put("image", ""));
    }

    private static List<Notification> notifications() {
        // Notifications currently posted; cancelAll empties this list.
        return shadowOf((NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String shownMessage(Notification notification) {
        return shown(notification, R.id.message);
    }

    private static String shown(Notification notification, int viewId) {
        FrameLayout parent = new FrameLayout(AppHost.context());
        // Inflates the notification's custom RemoteViews into a throwaway parent and reads one
        // TextView, so assertions see the text a user would see; this fails if contentView is null
        // or the id is absent.
        return ((TextView) notification.contentView.apply(AppHost.context(), parent).findViewById(viewId)).getText().toString();
    }

    @Test
    public void anAcceptedRideIsNotifiedAndBroadcast() throws Exception {
        push("Your Ride Has Accepted");
        assertEquals(List.of("Accepted"), statuses);
        Notification shown = notifications().get(0);
        assertEquals("Please check your ride details", shownMessage(shown));
        // The test expects a wake lock to have been taken and then released once the message is
        // handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification must open the splash screen.
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void eachTitleHasItsStatusAndOthersDoNothing() throws Exception {
        push("Your Ride Has Cancelled");
        assertEquals("Your Ride Has Cancelled", shown(notifications().get(0), R.id.title));
        push("Your ride has cancelled");
        // Title matching ignores case: the lower-case title gives the same status and shows the
        // normalised title.
        assertEquals("Your Ride Has Cancelled", shown(notifications().get(0), R.id.title));
        push("Your Sundrivers Has Arrived");
        assertEquals(List.of("Cancelled", "Cancelled", "Arrived"), statuses);
        // One notification remains after three messages, so they share an id and each replaces the
        // one before.
        assertEquals(1, notifications().size());
        assertEquals("Your Sundrivers Has Arrived", shown(notifications().get(0), R.id.title));

        ((NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        statuses.clear();
        push("Scheduled Ride Information");
        // This title broadcasts "OntheWay" but posts no notification.
        assertEquals(List.of("OntheWay"), statuses);
        assertTrue(notifications().isEmpty());

        statuses.clear();
        push("Your wallet is topped up");
        // An unknown title, and a message field that is a plain string rather than an object,
        // neither broadcast nor notify.
        push(new JSONObject().put("title", "Your Ride Has Accepted").put("message", "no image"));
        assertTrue(statuses.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aCompletedRideIsStoredForPayment() throws Exception {
        push("Your Ride has Completed");
        // Completion also broadcasts "OntheWay", and it stores the trip and driver for the payment
        // screen.
        assertEquals(List.of("OntheWay"), statuses);
        SharedPreferences pref = AppHost.context().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertTrue(pref.getBoolean("tripCompletionStatus", false));
        assertEquals("trip-1006", pref.getString("TripId", ""));
        assertEquals("drv-1", pref.getString("DriverId", ""));
        assertEquals("trip-1006", pref.getString("completedTripID", ""));
        assertEquals(" Choose Your Payment Mode Cash or Online", shownMessage(notifications().get(0)));

        // The payment screen launched next reads the stored completion; the amount and booking id
        // come from the backend, not from the pushed message.
        AppHost.registerSeedCustomer();
        Activity pay = StartApp.launch();
        assertEquals("Rs 240", ((TextView) pay.findViewById(R.id.amounttV)).getText().toString());
        assertEquals("bk-completed", pay.getIntent().getStringExtra("bookingId"));
    }

    private static String storedToken() {
        // Token saved under "tagtoken", or null when none has been saved.
        return AppHost.context().getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE).getString("tagtoken", null);
    }

    @Test
    public void aNewTokenIsStoredAndSentForTheRegisteredCustomer() throws Exception {
        service.onNewToken("token-before-registration");
        // The token is saved locally even before any customer exists.
        assertEquals("token-before-registration", storedToken());

        AppHost.registerSeedCustomer();
        service.onNewToken("token-a");
        assertEquals("token-a", storedToken());
        // Once a customer is registered, a new token is also sent to the backend; this waits until
        // the customer row carries it.
        AppHost.idleUntil(() -> "token-a".equals(deviceId()));

        // The host's part: Firebase is initialised by its provider when the app starts.
        FirebaseApp.initializeApp(AppHost.context());
        MyFirebaseInstanceIDService idService = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // Its messaging token needs the network: until one comes, the saved one stays.
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // Waits for the getToken task to finish, whether it succeeds or fails, then drains the
        // looper so any callback has run before the saved token is checked.
        AppHost.idleUntil(token::isComplete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-a", storedToken());
        // The instance-id service also saves a new token and sends it to the backend.
        idService.onNewToken("token-b");
        assertEquals("token-b", storedToken());
        AppHost.idleUntil(() -> "token-b".equals(deviceId()));
    }

    @Test
    public void aVehicleWithoutAPlateIsStillNotified() {
        List<Object> done = new ArrayList<>();
        // Counts finished Volley requests, whether they succeed or fail, so the test knows both
        // vehicle lookups have been answered.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> done.add(request));
        service.getVehicleInfo("veh-unknown", "Ravi");
        service.getVehicleInfo_arrived("veh-unknown", "Ravi");
        AppHost.idleUntil(() -> done.size() == 2);
        // With no plate, the text is built from empty pieces around the driver name.
        assertEquals(" -   - Ravi", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private String deviceId() {
        try {
            // Reads the first Customers row; a missing deviceId key does not throw, but an empty
            // table does.
            return backend.rows("Customers").getJSONObject(0).optString("deviceId");
        } catch (org.json.JSONException e) {
            // Turned into an AssertionError so this method can be called from lambdas without a
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
