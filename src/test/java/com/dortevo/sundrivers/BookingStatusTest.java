/*
 * Drives the booking status screen, LastBookingforthisCustomer, against StubBackend under
 * Robolectric. Each test opens the screen with a booking id and idles the main looper until the
 * booking id text shows the expected order. It then checks views, the map, stored preferences and
 * the next started activity. setUp resets the backend, stores the seed customer and creates the
 * Picasso provider before any screen opens. Some tests read or clear LastBookingforthisCustomer's
 * static fields, which keep their values from one test to the next unless cleared.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortevo.sundrivers.Activities.BookingSupportQandAActivity;
import com.dortevo.sundrivers.Activities.LastBookingforthisCustomer;
import com.dortevo.sundrivers.Activities.MainActivity;
import com.dortevo.sundrivers.Activities.SplashActivity;
import com.dortevo.sundrivers.Activities.TripHistoryActivity;
import com.dortevo.sundrivers.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class BookingStatusTest {

    private StubBackend backend;
    /**
     * Kept so a test can drive the lifecycle later, as aPushedStatusRefreshesTheVisibleScreen does
     * with pause and stop.
     */
    private ActivityController<LastBookingforthisCustomer> controller;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        AppHost.registerSeedCustomer();
        // Android creates the manifest's providers when the app starts; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dortevo.sundrivers.com.squareup.picasso");
    }

    /**
     * Builds the launching intent with fixed requestId and tripCategory extras and runs create,
     * start and resume through setup. From decides where cancel and back lead, and SCHEDULEID is
     * what a cancellation carries.
     */
    private LastBookingforthisCustomer open(String bookingId, String from, String scheduleId) {
        Intent intent = new Intent(AppHost.context(), LastBookingforthisCustomer.class).putExtra("BookingID", bookingId)
                .putExtra("From", from).putExtra("SCHEDULEID", scheduleId).putExtra("requestId", "req-1").putExtra("tripCategory", "incity");
        controller = Robolectric.buildActivity(LastBookingforthisCustomer.class, intent).setup();
        return controller.get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shown(LastBookingforthisCustomer screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static GoogleMap map(LastBookingforthisCustomer screen) {
        // Reads the screen's mMap field by reflection.
        return ReflectionHelpers.getField(screen, "mMap");
    }

    private static LastBookingforthisCustomer loaded(LastBookingforthisCustomer screen, String orderId) {
        // Idles until the booking id text reads "Booking ID : " plus the order id, for example
        // "Booking ID : ORD-1002". Later checks rely on the booking having loaded.
        AppHost.idleUntil(() -> text(screen.findViewById(android.R.id.content), R.id.bookingIDTxt).equals("Booking ID : " + orderId));
        return screen;
    }

    /**
     * The screen and SplashActivity share this preferences file for trip and booking state.
     */
    private static SharedPreferences myPref() {
        return AppHost.context().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Test
    public void anAssignedBookingShowsItsDriverAndItsRouteOnTheMap() {
        LastBookingforthisCustomer screen = loaded(open("bk-pending", "Main", ""), "ORD-1002");
        // For an assigned driver, received and assigned show, on-the-way does not yet, and calling
        // or cancelling are still offered.
        assertEquals(View.VISIBLE, shown(screen, R.id.requestReceivedImage));
        assertEquals(View.VISIBLE, shown(screen, R.id.driverAssignedImage));
        assertEquals(View.GONE, shown(screen, R.id.driverontheWayImage));
        assertEquals(View.VISIBLE, shown(screen, R.id.callDrivereBtn));
        assertEquals(View.VISIBLE, shown(screen, R.id.cancelLayout));
        assertEquals("Ravi Singh and Mobile No 9000000101", text(screen.getWindow().getDecorView(), R.id.driverName));
        assertEquals(" OTP : 4821", text(screen.getWindow().getDecorView(), R.id.otpTxt));
        // Checks that the driver image was created from R.drawable.driver.
        assertEquals(R.drawable.driver, shadowOf(((ImageView) screen.findViewById(R.id.driverImage)).getDrawable()).getCreatedFromResId());

        GoogleMap map = map(screen);
        // Waits on the looper until exactly one polyline is drawn.
        AppHost.idleUntil(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        LatLng pickup = new LatLng(25.6022, 85.1376), drop = new LatLng(25.6176, 85.1446);
        // Only the first and last route points are checked, each within 1e-5 degrees of the pickup
        // and the drop.
        assertEquals(pickup.latitude, route.get(0).latitude, 1e-5);
        assertEquals(pickup.longitude, route.get(0).longitude, 1e-5);
        assertEquals(drop.latitude, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(drop.longitude, route.get(route.size() - 1).longitude, 1e-5);
        // Marker 0 is the pickup and marker 1 the drop, and both are compared exactly.
        assertEquals(pickup, map.getMarkers().get(0).getPosition());
        assertEquals(drop, map.getMarkers().get(1).getPosition());
        // The camera target must be the centre of the bounds holding both points, so pickup and
        // drop are framed together.
        LatLng centre = new LatLngBounds.Builder().include(pickup).include(drop).build().getCenter();
        assertEquals(centre, map.getCameraPosition().target);
    }

    @Test
    public void eachStatusShowsItsProgress() {
        // bk-unassigned has no driver yet. Only request received shows, and the camera sits on the
        // pickup at zoom 11 with no route.
        LastBookingforthisCustomer screen = loaded(open("bk-unassigned", "Main", ""), "ORD-1001");
        assertEquals(View.VISIBLE, shown(screen, R.id.requestReceivedImage));
        assertEquals(View.GONE, shown(screen, R.id.driverAssignedImage));
        assertEquals(View.GONE, shown(screen, R.id.driverName));
        assertEquals(View.VISIBLE, shown(screen, R.id.cancelLayout));
        assertEquals(new LatLng(25.6022, 85.1376), map(screen).getCameraPosition().target);
        assertEquals(11f, map(screen).getCameraPosition().zoom, 0);
        assertTrue(map(screen).getPolylines().isEmpty());

        // bk-onway shows the on-the-way step and can still be cancelled.
        screen = loaded(open("bk-onway", "Main", ""), "ORD-1003");
        assertEquals(View.VISIBLE, shown(screen, R.id.driverontheWayImage));
        assertEquals(View.VISIBLE, shown(screen, R.id.cancelLayout));

        // Ongoing and arrived both show the on-the-way step and the OTP, and both hide cancelling.
        for (String[] booking : new String[][]{{"bk-ongoing", "ORD-1004"}, {"bk-arrived", "ORD-1005"}}) {
            screen = loaded(open(booking[0], "Main", ""), booking[1]);
            assertEquals(View.VISIBLE, shown(screen, R.id.driverontheWayImage));
            assertEquals(View.VISIBLE, shown(screen, R.id.otpTxt));
            assertEquals(View.GONE, shown(screen, R.id.cancelLayout));
        }
    }

    @Test
    public void aBookingLoadedBeforeTheMapCentresTheMapOnceItIsReady() {
        Intent intent = new Intent(AppHost.context(), LastBookingforthisCustomer.class).putExtra("BookingID", "bk-unassigned")
                .putExtra("From", "Main").putExtra("SCHEDULEID", "");
        // Stops at create so the booking loads first. Start and resume follow, and the map must
        // then be centred on the pickup at zoom 11.
        controller = Robolectric.buildActivity(LastBookingforthisCustomer.class, intent).create();
        LastBookingforthisCustomer screen = loaded(controller.get(), "ORD-1001");
        controller.start().resume();
        assertEquals(new LatLng(25.6022, 85.1376), map(screen).getCameraPosition().target);
        assertEquals(11f, map(screen).getCameraPosition().zoom, 0);
    }

    @Test
    public void theDriversPositionShowsTheirVehicleOnTheMap() {
        // These static fields keep their values between tests, so both are cleared first, and
        // mCarMarker is cleared again at the end.
        LastBookingforthisCustomer.mCarMarker = null;
        LastBookingforthisCustomer.latLngOld = null;
        LastBookingforthisCustomer screen = loaded(open("bk-pending", "Main", ""), "ORD-1002");
        // Called directly; the test then idles until the car marker exists.
        screen.getDriverPosition();
        AppHost.idleUntil(() -> LastBookingforthisCustomer.mCarMarker != null);
        // The vehicle marker is at the driver's reported position, not at the pickup 25.6022,
        // 85.1376.
        assertEquals(new LatLng(25.6031, 85.1383), LastBookingforthisCustomer.mCarMarker.getPosition());
        LastBookingforthisCustomer.mCarMarker = null;
    }

    @Test
    public void aCompletedBookingStoresTheTripAndGoesToPayment() {
        // A completed booking goes to the launcher rather than straight to payment, with the trip
        // saved in MyPref.
        open("bk-completed", "Main", "");
        Intent launcher = AppHost.waitForStart();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // These are the values SplashActivity reads when tripCompletionStatus is true.
        assertTrue(myPref().getBoolean("tripCompletionStatus", false));
        assertEquals("trip-1006", myPref().getString("TripId", ""));
        assertEquals("drv-1", myPref().getString("DriverId", ""));
        assertEquals("bk-completed", myPref().getString("completedBookingID", ""));

        // The launcher asks the server for the last ride, so the pay screen has its fare and order.
        AppHost.launch(launcher);
        // SplashActivity's success branch puts res.orderId on the pay intent, so ORD-1006 shows
        // that the last-ride answer was used.
        Intent pay = AppHost.waitForStart();
        assertEquals("ORD-1006", pay.getStringExtra("orderId"));
        // Launching the pay intent checks that the fare extra reaches the amount text.
        assertEquals("Rs 240", text(AppHost.launch(pay).getWindow().getDecorView(), R.id.amounttV));
        // SplashActivity clears the flag before paying, so a later launch by this registered
        // customer goes to Home.
        assertFalse(myPref().getBoolean("tripCompletionStatus", true));
    }

    @Test
    public void aCancelledOrMissingBookingStartsANewOne() {
        for (String bookingId : new String[]{"bk-cancelled", "bk-missing"}) {
            // MyPref is cleared on each round so the second booking cannot pass on values left by
            // the first.
            myPref().edit().clear().commit();
            open(bookingId, "Main", "");
            assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
            // A cancelled id and an unknown id both reset MyPref to a new booking with
            // bookingstatus false.
            assertEquals("newBooking", myPref().getString("status", ""));
            assertFalse(myPref().getBoolean("bookingstatus", true));
        }
    }

    /**
     * Returns the popup most recently shown anywhere in the application, which is the cancel popup
     * just opened.
     */
    private static PopupWindow cancelPopup(LastBookingforthisCustomer screen) {
        screen.findViewById(R.id.cancelLayout).performClick();
        return shadowOf((Application) AppHost.context()).getLatestPopupWindow();
    }

    @Test
    public void cancellingNeedsAReasonAndTellsTheDriver() throws Exception {
        LastBookingforthisCustomer screen = loaded(open("bk-onway", "Main", "sch-9"), "ORD-1003");
        PopupWindow popup = cancelPopup(screen);
        Button cancel = popup.getContentView().findViewById(R.id.cancel);
        // Cancel stays disabled until a reason is chosen.
        assertFalse(cancel.isEnabled());
        popup.getContentView().findViewById(R.id.dont_cancel).performClick();
        // Dismissing closes the popup, and the next cancelPopup call opens another one for
        // choosing a reason.
        assertFalse(popup.isShowing());

        popup = cancelPopup(screen);
        cancel = popup.getContentView().findViewById(R.id.cancel);
        // Choosing this reason enables cancel, and its text is what the backend row ends up
        // holding.
        popup.getContentView().findViewById(R.id.unableContact).performClick();
        assertTrue(cancel.isEnabled());
        cancel.performClick();
        assertEquals("Cancelled Successfully", AppHost.waitForToast());
        assertEquals(View.GONE, shown(screen, R.id.cancelLayout));
        // Index 2 of the Bookings rows is the booking opened here. The cancellation carries the
        // schedule id passed as SCHEDULEID.
        JSONObject booking = backend.rows("Bookings").getJSONObject(2);
        assertEquals("cancelled", booking.getString("status"));
        assertEquals("Unable to contact driver", booking.getString("cancelReason"));
        assertEquals("sch-9", booking.getString("scheduleId"));

        // The confirmation dialog's okay button picks the next screen from From; Main leads to
        // Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.okayBtn).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertEquals("newBooking", myPref().getString("status", ""));
    }

    @Test
    public void cancellingFromTripHistoryReturnsThere() {
        // Opened with From set to History, so the same cancel path ends in trip history.
        LastBookingforthisCustomer screen = loaded(open("bk-pending", "History", ""), "ORD-1002");
        PopupWindow popup = cancelPopup(screen);
        popup.getContentView().findViewById(R.id.shortTime).performClick();
        popup.getContentView().findViewById(R.id.cancel).performClick();
        AppHost.waitForToast();
        ShadowDialog.getLatestDialog().findViewById(R.id.okayBtn).performClick();
        assertEquals(TripHistoryActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void reschedulingKeepsTheChosenDateAndTime() {
        LastBookingforthisCustomer screen = loaded(open("bk-pending", "Main", ""), "ORD-1002");
        // The mail invoice layout starts rescheduling through a confirm dialog, whose positive
        // button opens the picker tagged timePicker.
        screen.findViewById(R.id.mailInvoiceLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fragment is shown asynchronously, so the test idles until its tag can be found.
        AppHost.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
        Dialog picker = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2031, 2, 5);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(18);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(5);
        // Month index 2, hour 18 and minute 5 were picked, so set should store month 3, hour 6,
        // minute "05" and PM.
        picker.findViewById(R.id.date_time_set).performClick();
        // Tapping set stores the choice and dismisses the picker.
        assertFalse(picker.isShowing());
        assertEquals(2031, LastBookingforthisCustomer.reschedule_ride_later_year);
        assertEquals(3, LastBookingforthisCustomer.reschedule_ride_later_month);
        assertEquals(5, LastBookingforthisCustomer.reschedule_ride_later_day);
        // Hour 18 in 24-hour form becomes 6 after the reschedule dialog's modulo.
        assertEquals(6, LastBookingforthisCustomer.reschedule_ride_later_hour);
        assertEquals("05", LastBookingforthisCustomer.reschedule_min);
        assertEquals("PM", LastBookingforthisCustomer.reschedule_timeSet);
    }

    @Test
    public void theMenuCallsSupportOrOpensHelp() {
        LastBookingforthisCustomer screen = loaded(open("bk-pending", "Main", ""), "ORD-1002");
        // action_search dials support, and action_address opens the help screen with the booking
        // id. getNextStartedActivity takes each start off the queue, so each check sees its own.
        shadowOf(screen).clickMenuItem(R.id.action_search);
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100100"), dial.getData());
        shadowOf(screen).clickMenuItem(R.id.action_address);
        Intent help = AppHost.nextStarted();
        assertEquals(BookingSupportQandAActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("bk-pending", help.getStringExtra("BookingID"));
    }

    @Test
    public void backAsksBeforeGoingHomeFromMainAndReturnsToHistoryOtherwise() {
        LastBookingforthisCustomer screen = loaded(open("bk-pending", "Main", ""), "ORD-1002");
        // From Main, back asks before leaving; answering yes goes Home and sets the MyPref status
        // to newBooking.
        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to go Home Page", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
        assertEquals("newBooking", myPref().getString("status", ""));

        screen = loaded(open("bk-pending", "History", ""), "ORD-1002");
        // From History, the toolbar home item goes straight back to trip history without asking.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(TripHistoryActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    /** The driver's side moves the booking on, as the driver's app would. */
    private static void driverSets(String bookingId, String status) throws Exception {
        // The where[id] query, written with %5B and %5D for the brackets, selects the booking to
        // update.
        AppHost.post("/api/Bookings/update?where%5Bid%5D=" + bookingId, new JSONObject().put("status", status));
    }

    @Test
    public void aPushedStatusRefreshesTheVisibleScreen() throws Exception {
        LastBookingforthisCustomer screen = loaded(open("bk-pending", "Main", ""), "ORD-1002");
        driverSets("bk-pending", "DRIVER ARRIVED");
        // Sends the local broadcast named MyData while the screen is in front; the test then idles
        // until the arrived state shows.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("MyData").putExtra("status", "Arrived"));
        AppHost.idleUntil(() -> shown(screen, R.id.driverontheWayImage) == View.VISIBLE);
        assertEquals(View.GONE, shown(screen, R.id.cancelLayout));

        // After pause and stop, the next broadcast must leave the view in the arrived state even
        // though the backend now says pending.
        controller.pause().stop();
        driverSets("bk-pending", "pending");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("MyData"));
        // The sleep and a final idle give a late answer time to arrive before the test checks that
        // nothing changed.
        Thread.sleep(300);
        AppHost.idleUntil(() -> true);
        assertEquals(View.VISIBLE, shown(screen, R.id.driverontheWayImage));
    }
}
