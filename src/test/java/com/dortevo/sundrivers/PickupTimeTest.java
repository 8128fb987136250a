/*
 * Checks the pickup date-and-time rules of the booking flow. Each check opens the date/time
 * dialog, sets a day and a 24-hour time and presses set, then reads either the refusal AlertDialog
 * or the next screen started. The rules count from the device clock, so clockAt moves the default
 * time zone until it is exactly a chosen hour now, and restoreTimeZone puts the zone and locale
 * back after each test. Booking type, trip direction and the same-day, next-day or stay-halt
 * choice are static fields of MainActivity. setUp resets them, and tests change them between
 * choices. An accepted choice goes on to SearchLocationActivity, FareDetailsAcivity or a popup
 * asking for usage.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevo.sundrivers.Activities.FareDetailsAcivity;
import com.dortevo.sundrivers.Activities.MainActivity;
import com.dortevo.sundrivers.Activities.SearchLocationActivity;
import com.dortevo.sundrivers.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PickupTimeTest {

    /**
     * Captured when the test instance is built, before setUp shifts the zone, so the After method
     * can restore the real default; both the zone and the locale are JVM-wide and would otherwise
     * leak into later tests.
     */
    private final TimeZone original = TimeZone.getDefault();
    private final Locale originalLocale = Locale.getDefault();
    private MainActivity home;

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.registerSeedCustomer();
        // The rules count from the clock: a time zone where it is now 09:00 keeps every case on one day.
        clockAt(9);
        // Home's booking as its parts that are not in this code leave it: the defaults.
        MainActivity.selectedBooingType = "IN-CITY";
        MainActivity.selectedWayTrip = "One Way Trip";
        MainActivity.forOutStationSelectedDays = "";
        // With no drop point and pickuplocation false, a valid one-way pickup goes on to the drop
        // search; the first test sets both to reach the other branch.
        MainActivity.dropLatlng = new LatLng(0, 0);
        MainActivity.pickuplocation = false;
        MainActivity.rideSelected = false;
        MainActivity.dropEnabled = false;
        MainActivity.pickupEnabled = true;
        // Built only after the statics are reset; setup() takes it through create, start and
        // resume before any choice is made.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sets the default time zone so that it is now exactly that hour, to the millisecond. */
    private static void clockAt(int hour) {
        long day = 24 * 3600000L;
        // Java's % keeps the sign of the dividend, so one day is added and % taken again to land
        // in 0 to a day minus 1 ms, which fits SimpleTimeZone's int offset. Example: at 14:00 UTC,
        // clockAt(9) gives (9h − 14h) mod 24h = 19h, and 14:00 + 19h is 09:00 local. The offset is
        // fixed at call time, so local time moves on from the hour afterwards.
        TimeZone.setDefault(new SimpleTimeZone((int) (((hour * 3600000L - System.currentTimeMillis()) % day + day) % day), "Clock"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(original);
        Locale.setDefault(originalLocale);
    }

    /** Opens the date/time dialog from the view, chooses the day (0 today) and time, and presses set. */
    private static void choose(FragmentActivity screen, View opener, int days, int hour, int minute) {
        opener.performClick();
        // Idling lets the click's fragment transaction run so the DialogFragment tagged datePicker
        // exists; the opener must show one under that tag, or getDialog is called on null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Today plus days in the shifted default zone, so with the clock at 23:00, days = 1 is the
        // date after the local one.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(minute);
        dialog.findViewById(R.id.date_time_set).performClick();
        // Idling again lets the screen handle the choice; the dialog must close whether the choice
        // is accepted or refused, since any refusal appears as a separate dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void choose(int days, int hour, int minute) {
        // Forgets earlier dialogs so refusal() sees only what this choice produced, not a refusal
        // left from the previous one.
        ShadowDialog.reset();
        choose(home, MainActivity.pickupButton, days, hour, minute);
    }

    /** The refusal shown, or null. */
    private static String refusal() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // The date/time dialog is already closed here, so only a showing AlertDialog counts, and
        // its message view holds the refusal text.
        return latest instanceof AlertDialog && latest.isShowing()
                ? ((TextView) latest.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static String started() {
        Intent intent = AppHost.nextStarted();
        // Strips everything up to the last dot, so .Activities.SearchLocationActivity becomes
        // SearchLocationActivity; null when nothing was started, which tests use to show that a
        // refusal started nothing.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void aOneWayPickupOnALaterDayGoesOnToChoosingTheDrop() {
        // Tomorrow at 10:30 clears every lead time, and with no drop yet the one-way flow opens
        // the search screen in Drop mode, asking for a result under the drop request code.
        choose(1, 10, 30);
        Intent search = AppHost.nextStarted();
        assertEquals("Drop", search.getStringExtra("Mode"));
        assertEquals(MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP, shadowOf(home).getNextStartedActivityForResult().requestCode);

        // The search screen is launched from the very intent home started, with AppHost's location
        // service started first; typing ranchi must yield exactly one suggestion before it is
        // clicked.
        AppHost.startLocationService();
        SearchLocationActivity drop = AppHost.launch(search);
        ListView list = drop.findViewById(R.id.recyclerView);
        ((EditText) drop.findViewById(R.id.search_dropup)).setText("ranchi");
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rootLayout).performClick();
        AppHost.idleUntil(drop::isFinishing);
        // The search result is handed back to home through receiveResult; home then stores the
        // picked point as dropLatlng and centres the map on it.
        shadowOf(home).receiveResult(search, Activity.RESULT_OK, shadowOf(drop).getResultIntent());
        assertEquals(new LatLng(23.3525, 85.3203), MainActivity.dropLatlng);
        assertEquals(MainActivity.dropLatlng, MainActivity.mMap.getCameraPosition().target);

        // With a pickup placed and a drop set, the same choice starts nothing: the flow switches
        // from pickup to drop, hides the pickup button and moves the camera to the drop at zoom
        // 16.
        MainActivity.pickuplocation = true;
        MainActivity.dropLatlng = new LatLng(25.6176, 85.1446);
        choose(1, 10, 30);
        assertNull(AppHost.nextStarted());
        assertTrue(MainActivity.dropEnabled);
        assertFalse(MainActivity.pickupEnabled);
        assertEquals(View.GONE, MainActivity.pickupButton.getVisibility());
        assertEquals(MainActivity.dropLatlng, MainActivity.mMap.getCameraPosition().target);
        assertEquals(16f, MainActivity.mMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void todaysPickupNeedsItsLeadTime() {
        // With the clock at 09:00, in-city needs two hours: 08:30 (already past) and 10:59 are
        // refused, and 11:00 is the first minute accepted, opening the search screen.
        choose(0, 8, 30);
        assertEquals("For Incity Booking Allowed after two hours", refusal());
        choose(0, 10, 59);
        assertEquals("For Incity Booking Allowed after two hours", refusal());
        choose(0, 11, 0);
        assertNull(refusal());
        assertEquals("SearchLocationActivity", started());

        // Outstation one-way needs four hours, so 12:59 is refused and 13:00 accepted.
        MainActivity.selectedBooingType = "OUTSTATION";
        choose(0, 8, 30);
        assertEquals("Outstation Booking should be after 4 hours", refusal());
        choose(0, 12, 59);
        assertEquals("Outstation Booking should be after 4 hours", refusal());
        choose(0, 13, 0);
        assertNull(refusal());
        assertEquals("SearchLocationActivity", started());

        // A same-day outstation round trip gives a past time (08:30) different wording from one
        // short of the lead (12:59); 13:59 passes both the lead and the 4 AM – 2 PM window and
        // opens fare details, while 14:00 falls outside the window.
        MainActivity.selectedWayTrip = "Round Way Trip";
        MainActivity.forOutStationSelectedDays = "sameday";
        choose(0, 8, 30);
        assertEquals("For Outstation Booking is allowed after 4 hours", refusal());
        choose(0, 12, 59);
        assertEquals("Outstation Booking should be after 4 hours", refusal());
        choose(0, 13, 59);
        assertNull(refusal());
        assertEquals("FareDetailsAcivity", started());
        choose(0, 14, 0);
        assertEquals("Booking for outstation same day return the Pick up Time is allowed only between 4 AM - 2 PM", refusal());
    }

    @Test
    public void aPickupJustAfterMidnightStillNeedsItsLeadTime() {
        // At 23:00, tomorrow's 00:30 is only 1.5 hours ahead and is refused with nothing started,
        // while 01:00 is exactly two hours ahead; the lead is measured across midnight, not within
        // one date.
        clockAt(23);
        choose(1, 0, 30);
        assertEquals("For Incity Booking Allowed after two hours", refusal());
        assertNull(AppHost.nextStarted());
        choose(1, 1, 0);
        assertNull(refusal());
        assertEquals("SearchLocationActivity", started());
    }

    @Test
    public void aSameDayReturnOnALaterDayMustStartBetweenFourAndTwo() {
        MainActivity.selectedBooingType = "OUTSTATION";
        MainActivity.selectedWayTrip = "Round Way Trip";
        MainActivity.forOutStationSelectedDays = "sameday";
        MainActivity.return_ride_later_hour = 12;
        MainActivity.return_ride_later_minute = 45;
        // A device whose AM/PM words are not English.
        Locale.setDefault(Locale.CHINA);
        // Under a Chinese default locale the window still holds on the 24-hour choice: 03:59 is
        // refused, 04:01 and 13:59 are accepted, 14:00 is refused, and the return time 12:45 still
        // goes out with English AM/PM as 12:45 PM.
        String window = "Booking for outstation same day return the Pick up Time is allowed only between 4 AM - 2 PM";
        choose(2, 3, 59);
        assertEquals(window, refusal());
        choose(2, 4, 1);
        assertNull(refusal());
        Intent fare = AppHost.nextStarted();
        assertEquals(FareDetailsAcivity.class.getName(), fare.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // The date goes out as day/month/year with no zero padding and a 1-based month, e.g.
        // 5/3/2031.
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR), fare.getStringExtra("SelectedDate"));
        assertEquals("OUTSTATION", fare.getStringExtra("SelectedBookingType"));
        assertEquals("sameday", fare.getStringExtra("SelectedOutstationRWT"));
        assertEquals("12:45 PM", fare.getStringExtra("SelectedReturnTime"));
        choose(2, 13, 59);
        assertNull(refusal());
        assertEquals("FareDetailsAcivity", started());
        choose(2, 14, 0);
        assertEquals(window, refusal());
    }

    private static PopupWindow popup() {
        // Popups are tracked on the application's shadow; this is the most recent one shown.
        return shadowOf((Application) AppHost.context()).getLatestPopupWindow();
    }

    @Test
    public void roundTripsAskForUsageThenOpenFareDetails() {
        MainActivity.selectedWayTrip = "Round Way Trip";
        MainActivity.forOutStationSelectedDays = "nextday";
        // An in-city round trip (the setUp type) for the next day asks for approximate hours in a
        // popup of seven choices; index 3 goes to fare details as 5.
        choose(1, 10, 0);
        PopupWindow usage = popup();
        assertEquals("APPROXIMATE USAGE HOUR", ((TextView) usage.getContentView().findViewById(R.id.heading)).getText().toString());
        Spinner hours = usage.getContentView().findViewById(R.id.dropdownUsageSpinner);
        assertEquals(7, hours.getAdapter().getCount());
        hours.setSelection(3);
        usage.getContentView().findViewById(R.id.proceedBtn).performClick();
        Intent fare = AppHost.nextStarted();
        assertEquals(FareDetailsAcivity.class.getName(), fare.getComponent().getClassName());
        assertEquals("5", fare.getStringExtra("approximatedata"));

        // An outstation next-day round trip opens no new popup, since the latest is still the
        // earlier one, and goes straight to fare details.
        MainActivity.selectedBooingType = "OUTSTATION";
        choose(1, 10, 0);
        assertSame(usage, popup());
        assertEquals("FareDetailsAcivity", started());

        MainActivity.forOutStationSelectedDays = "stay-halt";
        // A stay-halt trip asks for travel days from eight choices; with the default choice,
        // proceeding closes that popup and opens a second one for the driver's night stay, whose
        // food option and dismiss button lead to fare details with 1 day.
        choose(1, 10, 0);
        usage = popup();
        assertEquals("APPROXIMATE TRAVEL DAYS", ((TextView) usage.getContentView().findViewById(R.id.heading)).getText().toString());
        assertEquals(8, ((Spinner) usage.getContentView().findViewById(R.id.dropdownUsageSpinner)).getAdapter().getCount());
        usage.getContentView().findViewById(R.id.proceedBtn).performClick();
        assertFalse(usage.isShowing());
        PopupWindow food = popup();
        food.getContentView().findViewById(R.id.foodRB).performClick();
        food.getContentView().findViewById(R.id.dismiss).performClick();
        fare = AppHost.nextStarted();
        assertEquals(FareDetailsAcivity.class.getName(), fare.getComponent().getClassName());
        assertEquals("Only Food ( Pay 1)", fare.getStringExtra("driverNightStay"));
        assertEquals("1", fare.getStringExtra("approximatedata"));
    }

    @Test
    public void aTimeChosenAgainFromFareDetailsRewritesItsPickup() {
        Intent intent = new Intent(AppHost.context(), FareDetailsAcivity.class).putExtra("SelectedDate", "1/1/2031").putExtra("SelectedTime", "9:00 AM");
        FareDetailsAcivity fare = Robolectric.buildActivity(FareDetailsAcivity.class, intent).setup().get();
        // Fare details joins its incoming date and time with " ,"; choosing again from that field
        // rewrites both, stores the 12-hour time in selectedTime and starts no screen.
        assertEquals("1/1/2031 ,9:00 AM", FareDetailsAcivity.pickUpAddress.getText().toString());
        choose(fare, FareDetailsAcivity.pickUpAddress, 3, 18, 5);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        String date = day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
        assertEquals(date + " ,6:05 PM", FareDetailsAcivity.pickUpAddress.getText().toString());
        assertEquals("6:05 PM", FareDetailsAcivity.selectedTime);
        assertNull(AppHost.nextStarted());

        // A same-day return is held to its window here too, read from the 24-hour choice.
        MainActivity.selectedBooingType = "OUTSTATION";
        MainActivity.selectedWayTrip = "Round Way Trip";
        MainActivity.forOutStationSelectedDays = "sameday";
        // 13:05 lies inside 04:00 to 14:00 and is accepted, then shown as 1:05 PM; read as the
        // 12-hour 1:05, it would fall before 4 AM.
        choose(fare, FareDetailsAcivity.pickUpAddress, 3, 13, 5);
        assertEquals(date + " ,1:05 PM", FareDetailsAcivity.pickUpAddress.getText().toString());
    }
}
