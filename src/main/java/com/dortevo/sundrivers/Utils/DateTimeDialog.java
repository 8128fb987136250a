package com.dortevo.sundrivers.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.dortevo.sundrivers.Activities.FareDetailsAcivity;
import com.dortevo.sundrivers.Activities.MainActivity;
import com.dortevo.sundrivers.Activities.SearchLocationActivity;
import com.dortevo.sundrivers.Fragments.DateTimeDialogFragment;
import com.dortevo.sundrivers.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A themed Dialog that listens to its own Set and Cancel buttons. Each tap on either button ends
 * in this.dismiss() once the handler returns normally, so any alert, popup or activity it starts
 * has to live outside this dialog.
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * Time picker from the layout. The constructor moves it to the suggested pickup time; its
     * listener comes only from setTimeListener.
     */
    private TimePicker mTime;
    /**
     * Date picker from the layout. Its date and listener are set together by setDateListener,
     * which the constructor does not call.
     */
    private DatePicker mDate;
    private int styleTheme;
    int syear;
    int sday;
    int shour;
    /**
     * Today at midnight, parsed on each Set tap from day/month/year text; compared with the pickup
     * date by calendar day only.
     */
    Date currentDateFormat = null;
    /**
     * The pickup date at midnight, parsed from DateTimeDialogFragment.selectedPickUpDate with the
     * same dd/MM/yyyy pattern as today, so the two compare day against day.
     */
    Date selectedPickupDateFormat = null;
    public static String  PickUpDateSelected;
    public static String  DropDateSelected;
    public static String dateFormat="";
    boolean isNightStaySelected=false;
    boolean isNightStayFoodSelected=false;
    boolean isNightStayFoodLunchSelected=false;
    boolean isNightStayFoodDinnerSelected=false;


    /**
     * Builds the dialog with the given theme and proposes a pickup time past the booking lead.
     * MainActivity.selectedBooingType must be non-null before construction, because equals is
     * called on it here. The date picker is left untouched, and no time listener exists yet, so
     * moving the time picker here notifies no one.
     */
    public DateTimeDialog(Context context, int theme) {
        super(context, theme);
        // The content view must be set first; before it, findViewById finds none of the layout's
        // views and the picker calls below would fail.
        setContentView(R.layout.date_time_picker_selection_dialog);
        mTime = findViewById(R.id.time_picker);
        mDate = findViewById(R.id.date_picker);

        // Starts from the wall-clock time at construction, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // The proposal is ten minutes above the lead onClick enforces: four hours ten minutes for
        // OUTSTATION, two hours ten minutes for any other booking type. At 14:37 that is 18:47 for
        // OUTSTATION and 16:47 otherwise; at 22:30 the in-city proposal becomes 00:40 the next
        // day, since add carries the hours over.
        if (MainActivity.selectedBooingType.equals("OUTSTATION")) {

            calendar.add(Calendar.HOUR_OF_DAY, 4);
            calendar.add(Calendar.MINUTE, 10);
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 2);
            calendar.add(Calendar.MINUTE, 10);
        }


        // Only hour and minute reach the picker; when the proposal crosses midnight its date is
        // not applied here, and the date picker keeps whatever setDateListener gives it.
        mTime.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTime.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Both buttons share onClick below, which tells them apart by view id.
        findViewById(R.id.date_time_set).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }


    /**
     * Handles Set and Cancel. Set first works out the time limits, then splits on whether the
     * pickup falls on a later calendar day and clears its lead, then on booking type, trip way,
     * same-day return and the page the booking started from. Cancel only falls through to the
     * dismiss, and any other id returns without closing the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Set: the pickup under test is read from DateTimeDialogFragment.pickUpHourandMinute
            // and selectedPickUpDate and from MainActivity's ride_later fields, so they must hold
            // the chosen pickup before this tap.
            case R.id.date_time_set:
                //Current Calendar To
                Calendar calendarTo = Calendar
                        .getInstance();
                // calendarTo and c are both the time of the tap. calendarTo is the "now" that each
                // same-day branch requires the pickup to be strictly after; c supplies today's
                // day, month and year.
                Calendar c = Calendar.getInstance();
                System.out.println("Current Year is : " + c.get(Calendar.YEAR));
                System.out.println("Current Month is : " + (c.get(Calendar.MONTH) + 1));
                System.out.println("Current Date is : " + c.get(Calendar.DATE));
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int date1 = c.get(Calendar.DATE);
                // Day and month are unpadded, so 5 March 2024 gives "5/3/2024"; Calendar.MONTH is
                // zero-based, hence the +1. The dd/MM/yyyy pattern still reads single digits here,
                // since with slash separators SimpleDateFormat takes as many digits as each number
                // has.
                String currenttodate = date1 + "/" + month + "/" + year;
                // Default-locale pattern used for both today and the fragment's pickup text, so
                // each parses to midnight of its day in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Two separate calendars at the tap time, one for each lead; each becomes a
                // millisecond limit compared with the pickup further down.
                Calendar calendarOutStation = Calendar.getInstance();
                Calendar calendarIncity =Calendar.getInstance();
                // Both adds are by zero and leave the date as today; only the hour shift below
                // moves the limit.
                calendarOutStation.add(Calendar.YEAR , 0); //minus number would decrement the years
                calendarOutStation.add(Calendar.DAY_OF_YEAR, 0); //minus number would decrement the days
                // Calendar is lenient, so an hour past 23 rolls into the next day. At 14:37 this
                // becomes 18:37:00 today; at 20:15 it becomes 00:15:00 tomorrow. Only seconds are
                // cleared below, so the lead required is the full 4 hours to the minute.
                calendarOutStation.set(Calendar.HOUR_OF_DAY, calendarOutStation.get(Calendar.HOUR_OF_DAY) + 4);
                calendarOutStation.set(Calendar.SECOND,0);
                calendarOutStation.set(Calendar.MILLISECOND,0);

                calendarIncity.add(Calendar.YEAR , 0); //minus number would decrement the years
                calendarIncity.add(Calendar.DAY_OF_YEAR, 0); //minus number would decrement the days
                // The same with two hours for in-city. At 14:37 the limit is 16:37:00, so 16:36 is
                // refused and 16:37 passes. From 22:00 on, the limit is tomorrow, so no time left
                // today can pass.
                calendarIncity.set(Calendar.HOUR_OF_DAY, calendarIncity.get(Calendar.HOUR_OF_DAY) + 2);
                calendarIncity.set(Calendar.SECOND,0);
                calendarIncity.set(Calendar.MILLISECOND,0);

                Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.YEAR,
                        syear);
                c1.set(Calendar.DAY_OF_YEAR,
                        sday);

                c1.set(Calendar.HOUR_OF_DAY,shour);
                c1.set(Calendar.MINUTE,0);
                c1.set(Calendar.SECOND,0);

                Date output = calendarOutStation.getTime();
                Date output1 = c1.getTime();


                System.out.println("Current Calendar " + output);
                System.out.println("Given Calendar " + output1);

                output.after(output1);

                Log.d("CurrentDate",currenttodate);
                Log.d("SelectedDate",DateTimeDialogFragment.selectedPickUpDate);


                // selectedPickUpDate must be day/month/year text. A text that does not parse is
                // only printed, and the field keeps the value it held before this tap.
                try {
                    currentDateFormat = sdf.parse(currenttodate);
                    selectedPickupDateFormat=sdf.parse(DateTimeDialogFragment.selectedPickUpDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }



                // Both dates come from day/month/year text only, so both sit at midnight and this
                // compares calendar days. A pickup on a later day takes this branch once it is
                // past the 2 or 4 hour lead. A pickup today, or one just after midnight that is
                // still inside the lead, goes to the else branch, where the pickup is checked
                // against the clock and the leads.
                if(selectedPickupDateFormat.after(currentDateFormat) && DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis()
                        >= (MainActivity.selectedBooingType.equals("OUTSTATION") ? calendarOutStation : calendarIncity).getTimeInMillis()){

                    // Later-day pickup past its lead. From here the trip way decides the step:
                    // one-way trips go to drop selection or a fare-screen time update, others go
                    // through the same-day window, the usage popup or the fare screen.
                    Log.d("TripWayCalled",MainActivity.selectedWayTrip);
                    // Only the exact string "One Way Trip" takes this path; every other value of
                    // selectedWayTrip goes to the round-trip handling below.
                    if(MainActivity.selectedWayTrip.equals("One Way Trip")) {
                        Log.d("TripWayCalled",MainActivity.FromWhichPageisItIsSelected);
                        // FromWhichPageisItIsSelected must equal "Home" for the drop-selection
                        // steps; any other value takes the branch that edits FareDetailsAcivity's
                        // static fields instead.
                        if(MainActivity.FromWhichPageisItIsSelected.equals("Home")) {
                            Log.d("TripWayCalled","HomeCalled");
                            // The dialog closes before the drop search starts; the dismiss at the
                            // end of onClick then meets a dialog that is no longer showing and
                            // does nothing.
                            dismiss();
                            // Writes shared MainActivity flags before any search opens.
                            // selectedWayTrip already holds "One Way Trip" on this path, so that
                            // write leaves it unchanged.
                            MainActivity.selectedWayTrip="One Way Trip";
                            MainActivity.cardClicked = true;
                            // A drop latitude above zero counts as a known drop point. Zero or a
                            // negative latitude falls to the two branches below, which open drop
                            // search straight away.
                            if (MainActivity.dropLatlng.latitude > 0) {

                                // Pickup editing off: drop search opens, unless a ride is selected
                                // and drop is already enabled, in which case nothing starts.
                                if (!MainActivity.pickuplocation) {
                                    Log.d("rideSelected", MainActivity.rideSelected + "");
                                    Log.d("pickupEnabled", MainActivity.pickupEnabled + "");
                                    // No ride selected: hide the pickup button, reset the marker
                                    // image and open search in Drop mode under the plain drop
                                    // request code.
                                    if (!MainActivity.rideSelected) {

                                        MainActivity.pickupButton.setVisibility(View.GONE);
                                        MainActivity.markerBall.setImageResource(R.drawable.marker_ball);


                                        // Started from MainActivity.main, not from this dialog, so
                                        // the result returns to that activity's onActivityResult
                                        // under this request code.
                                        Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                        in.putExtra("Mode", "Drop");
                                        MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP);


                                    } else if (!MainActivity.dropEnabled) {

                                        // Ride selected but drop not yet enabled: the same button
                                        // and marker reset, but the search also receives the
                                        // booking type and trip way, and answers under the ride
                                        // request code.
                                        MainActivity.pickupButton.setVisibility(View.GONE);
                                        MainActivity.markerBall.setImageResource(R.drawable.marker_ball);


                                        Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                        in.putExtra("Mode", "Drop");
                                        in.putExtra("SelectedTripWay", MainActivity.selectedBooingType);
                                        in.putExtra("SelectedBookingWay", MainActivity.selectedWayTrip);
                                        MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE);

                                    }
                                } else {
                                    // Pickup editing was on: it is switched off, selectDrop() puts
                                    // the map into drop selection, and the camera flies to the
                                    // known drop point.
                                    MainActivity.pickuplocation = false;
                                    MainActivity.selectDrop();
                                    // A zero longitude skips the camera move; otherwise the camera
                                    // animates to the drop point flat, tilt 0, at zoom 16. The
                                    // marker image is reset either way.
                                    if (MainActivity.dropLatlng.longitude != 0) {

                                        MainActivity.mMap.animateCamera(CameraUpdateFactory
                                                .newCameraPosition(new CameraPosition.Builder().target(MainActivity.dropLatlng)
                                                        .tilt(0).zoom(16).build()));
                                    }
                                    MainActivity.markerBall.setImageResource(R.drawable.marker_ball);
                                }
                            } else if (MainActivity.rideSelected) {

                                // No drop point yet and a ride selected: drop search opens under
                                // the ride request code, with the pickup button and marker left as
                                // they are.
                                Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                in.putExtra("Mode", "Drop");
                                MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE);


                            } else {

                                // No drop point and no ride: drop search opens under the plain
                                // drop request code.
                                Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                in.putExtra("Mode", "Drop");
                                MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP);

                            }
                        }else{
                            // Not from Home: ride_later_hour is rewritten in place from 24-hour to
                            // 12-hour form and timeSet gets its suffix. Traces: 21 becomes 9 PM, 0
                            // becomes 12 AM, 12 stays 12 PM, 7 stays 7 AM. Every later reader of
                            // ride_later_hour sees the 12-hour value.
                            MainActivity.timeSet="";

                            if( MainActivity.ride_later_hour>12 )
                            {
                                MainActivity.ride_later_hour-=12;
                                MainActivity.timeSet="PM";

                            }
                            else if( MainActivity.ride_later_hour==0 )
                            {
                                MainActivity.ride_later_hour+=12;
                                MainActivity.timeSet="AM";
                            }
                            else if( MainActivity.ride_later_hour==12)
                            {
                                MainActivity.timeSet="PM";
                            }
                            else{
                                MainActivity.timeSet="AM";
                            }

                            // min is the minute as two digits: 5 gives "05", 42 gives "42". It is
                            // the text used here and in the hh:mm a parses of the same-day
                            // branches.
                            MainActivity.min="";
                            if( MainActivity.ride_later_minute<10 )
                            {
                                MainActivity.min="0"+MainActivity.ride_later_minute;
                            }
                            else{
                                MainActivity.min=String.valueOf(MainActivity.ride_later_minute);
                            }

                            // Writes the new time straight into the fare screen's static field and
                            // pickup TextView; pickUpAddress must already hold a view, since
                            // setText is called on it without a check. Day 5, month 3, year 2024,
                            // hour 9, min "05" and PM give "5/3/2024 ,9:05 PM".
                            FareDetailsAcivity.selectedTime=(MainActivity.ride_later_hour)+":"+MainActivity.min+" "+MainActivity.timeSet;
                            FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day+"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year+" ,"+MainActivity.ride_later_hour+":"+MainActivity.min+" "+MainActivity.timeSet);


                        }
                    }else{
                        // Any trip way other than one way: forOutStationSelectedDays equal to
                        // "sameday" limits the pickup to a 4 AM to 2 PM window; any other value
                        // goes on to the usage popup or the fare screen.
                        if(MainActivity.forOutStationSelectedDays.equals("sameday")){

                            // From Home, a pickup inside the window opens the fare screen; from
                            // elsewhere it only refreshes the fare screen's time.
                            if(MainActivity.FromWhichPageisItIsSelected.equals("Home")) {

                                //Same Days Two Times
                                try {
                                    // "hh:mm a" carries no date, so each parse lands on the same
                                    // base day in the default time zone. Both bounds and the
                                    // selected time are moved one day ahead before the
                                    // comparison below, so all three stay on the same day.
                                    Date enteredFourAM = new SimpleDateFormat("hh:mm a", Locale.US).parse("04:00 AM");

                                    // calendar4AM and calendar2PM hold the window's two bounds,
                                    // rebuilt on every tap.
                                    Calendar calendar4AM = Calendar.getInstance();
                                    calendar4AM.setTime(enteredFourAM);
                                    calendar4AM.add(Calendar.DATE,1);

                                    Date enteredTwoPM = new SimpleDateFormat("hh:mm a", Locale.US).parse("02:00 PM");

                                    Calendar calendar2PM = Calendar.getInstance();
                                    calendar2PM.setTime(enteredTwoPM);
                                    calendar2PM.add(Calendar.DATE,1);

                                    // The hour is put in 12-hour form here, whichever form
                                    // ride_later_hour holds; for example 21, "05" and "PM" give
                                    // "9:05 PM", which parses as 21:05. min and timeSet come from
                                    // the date/time fragment, or from an earlier conversion.
                                    String currentTime = ((MainActivity.ride_later_hour + 11) % 12 + 1) + ":" + MainActivity.min + " " + MainActivity.timeSet;

                                    Log.d("SelectedCurrentTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                    // The US locale makes "AM" and "PM" parse whatever the device
                                    // language. An empty min or timeSet makes this throw; the
                                    // catch below only prints it, so neither the fare screen nor
                                    // the alert appears.
                                    Date inputCurrent = new SimpleDateFormat("hh:mm a", Locale.US).parse(currentTime);
                                    Calendar inputCalendarCurrent = Calendar.getInstance();
                                    inputCalendarCurrent.setTime(inputCurrent);
                                    inputCalendarCurrent.add(Calendar.DATE,1);

                                    Date current = inputCalendarCurrent.getTime();

                                    // Both ends are exclusive: 4:00 AM and 2:00 PM are refused,
                                    // 4:01 AM and 1:59 PM pass. Hour 13, min "30" and timeSet "PM"
                                    // build "1:30 PM", which parses to 13:30 and passes.
                                    if (current.after(calendar4AM.getTime()) && current.before(calendar2PM.getTime())) {
                                        Log.d("Called","OutstationOneWayElse");

                                        // The fare screen receives the whole booking as extras
                                        // read from MainActivity's static fields at this moment;
                                        // it is started from the dialog's context and no result is
                                        // expected.
                                        Intent intent = new Intent(getContext(), FareDetailsAcivity.class);
                                        intent.putExtra("driverAccomadation", MainActivity.forDriverStayAccomodation);
                                        intent.putExtra("onewayTypeSelected", MainActivity.outstationOneWaySelectedTripType);
                                        intent.putExtra("SelectedCategory", MainActivity.selectedVehicle);
                                        intent.putExtra("categoryId", MainActivity.selectedVehicleId);
                                        intent.putExtra("categoryImage", MainActivity.selectedVehicleImage);


                                        // Date and time parts go as ints in whatever form the
                                        // ride_later fields hold; returnhour carries the return
                                        // trip's hour.
                                        intent.putExtra("year", MainActivity.ride_later_year);
                                        intent.putExtra("month", MainActivity.ride_later_month);
                                        intent.putExtra("day", MainActivity.ride_later_day);
                                        intent.putExtra("hour", MainActivity.ride_later_hour);
                                        intent.putExtra("returnhour", MainActivity.return_ride_later_hour);
                                        intent.putExtra("minute", MainActivity.ride_later_minute);
                                        intent.putExtra("SelectedBTripType", MainActivity.selectedWayTrip);
                                        intent.putExtra("SelectedWayCarTripType", MainActivity.selectedWayCarType);
                                        intent.putExtra("SelectedOutstationRWT", MainActivity.forOutStationSelectedDays);

                                        intent.putExtra("SelectedBookingType", MainActivity.selectedBooingType);

                                        intent.putExtra("SelectedPickUpAddress", MainActivity.pickupAddress);

                                        intent.putExtra("SelectedDropAddress", MainActivity.dropAddressDetails);

                                        Log.d("DropSelectedAddress", MainActivity.dropAddressDetails);
                                        // SelectedDate is day/month/year and SelectedDateFormat is
                                        // year-month-day, both unpadded: day 5, month 3, year 2024
                                        // give "5/3/2024" and "2024-3-5".
                                        intent.putExtra("SelectedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                        intent.putExtra("SelectedDateFormat", MainActivity.ride_later_year + "-" + MainActivity.ride_later_month + "-" + MainActivity.ride_later_day);
                                        intent.putExtra("SelectedDropDateFormat", MainActivity.return_ride_later_year + "-" + MainActivity.return_ride_later_month + "-" + MainActivity.return_ride_later_day);


                                        Log.d("SelecctedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                        intent.putExtra("SelectedTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                                        // SelectedScheduleTime pads hour and minute to two digits
                                        // without converting the hour: 9 and 5 give "09:05".
                                        intent.putExtra("SelectedScheduleTime", String.format("%02d:%02d", MainActivity.ride_later_hour, MainActivity.ride_later_minute));

                                        intent.putExtra("SelectedScheduleDropTime", String.format("%02d:%02d", MainActivity.return_ride_later_hour, MainActivity.return_ride_later_minute));
                                        intent.putExtra("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);

                                        Log.d("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);
                                        intent.putExtra("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + String.format("%02d", MainActivity.return_ride_later_minute) + " " + (MainActivity.return_ride_later_hour < 12 ? "AM" : "PM"));
                                        Log.d("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                        // DISTANCE and DURATION carry MainActivity's round-trip
                                        // values on this path too.
                                        intent.putExtra("DISTANCE", MainActivity.roundtripDistanceMust);
                                        intent.putExtra("DURATION", MainActivity.roundtripDurationMust);
                                        intent.putExtra("address", MainActivity.pickupAddress);
                                        intent.putExtra("street", MainActivity.street);
                                        intent.putExtra("city", MainActivity.locality);
                                        intent.putExtra("state", MainActivity.state);
                                        // Pickup and drop coordinates are read straight from the
                                        // two LatLng fields, so both points must be set before
                                        // this intent is built.
                                        intent.putExtra("latitude", MainActivity.pickupLatlng.latitude);
                                        intent.putExtra("longitude", MainActivity.pickupLatlng.longitude);
                                        intent.putExtra("zipCode", MainActivity.postalCode);
                                        intent.putExtra("DROPaddress", MainActivity.destinationAddress);
                                        intent.putExtra("DROPstreet", MainActivity.dropStreet);
                                        intent.putExtra("DROPcity", MainActivity.droplocality);
                                        intent.putExtra("DROPstate", MainActivity.dropState);
                                        intent.putExtra("DROPlatitude", MainActivity.dropLatlng.latitude);
                                        intent.putExtra("DROPlongitude", MainActivity.dropLatlng.longitude);
                                        intent.putExtra("DROPzipCode", MainActivity.droppostalCode);


                                        // The three stop points are passed as they stand; the log
                                        // lines after them print the same values.
                                        intent.putExtra("StopPointOne", MainActivity.outstationRoundTripStopPointsOne);
                                        intent.putExtra("StopPointTwo", MainActivity.outstationRoundTripStopPointsTwo);
                                        intent.putExtra("StopPointThree", MainActivity.outstationRoundTripStopPointsThree);

                                        Log.d("StopOnePassed", MainActivity.outstationRoundTripStopPointsOne);
                                        Log.d("StopTwoPassed", MainActivity.outstationRoundTripStopPointsTwo);
                                        Log.d("StopthreePassed", MainActivity.outstationRoundTripStopPointsThree);
                                        // The dialog closes once the fare screen is started.
                                        getContext().startActivity(intent);
                                        dismiss();

                                    } else {


                                        // Outside the window an alert states the 4 AM to 2 PM
                                        // rule. It is built on MainActivity.main, so it is its own
                                        // window and stays up when this dialog closes at the end
                                        // of onClick.
                                        new AlertDialog.Builder(MainActivity.main)
                                                .setTitle("Timing Allowed")
                                                .setMessage("Booking for outstation same day return the Pick up Time is allowed only between 4 AM - 2 PM")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    // OK only closes the alert; nothing is reset, and
                                                    // since this dialog also closes, choosing again
                                                    // means opening the picker again.
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .setIcon(R.drawable.sun_cabs_logo)
                                                .show();

                                    }

                                } catch (ParseException e) {
                                    // A parse failure is only printed; onClick still ends by
                                    // closing the dialog.
                                    e.printStackTrace();
                                }

                            }else{



                                // Not from Home: the same window test, built from the same three
                                // parses, but a passing time only updates the fare screen.
                                try {
                                    Date enteredFourAM = new SimpleDateFormat("hh:mm a", Locale.US).parse("04:00 AM");

                                    Calendar calendar4AM = Calendar.getInstance();
                                    calendar4AM.setTime(enteredFourAM);
                                    calendar4AM.add(Calendar.DATE,1);

                                    Date enteredTwoPM = new SimpleDateFormat("hh:mm a", Locale.US).parse("02:00 PM");

                                    Calendar calendar2PM = Calendar.getInstance();
                                    calendar2PM.setTime(enteredTwoPM);
                                    calendar2PM.add(Calendar.DATE,1);

                                    // The hour is brought to 1 to 12 whichever form
                                    // ride_later_hour holds: 13 gives 1, 0 gives 12, 12 stays 12.
                                    // min and timeSet are used as they stand before this tap's
                                    // conversion further down.
                                    String currentTime = ((MainActivity.ride_later_hour + 11) % 12 + 1) + ":" + MainActivity.min + " " + MainActivity.timeSet;

                                    Log.d("SelectedCurrentTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                    Date inputCurrent = new SimpleDateFormat("hh:mm a", Locale.US).parse(currentTime);
                                    Calendar inputCalendarCurrent = Calendar.getInstance();
                                    inputCalendarCurrent.setTime(inputCurrent);
                                    inputCalendarCurrent.add(Calendar.DATE,1);

                                    Date current = inputCalendarCurrent.getTime();

                                    // Inside the window the hour is converted and the fare screen
                                    // updated, as on the one-way path; outside it the same alert
                                    // appears.
                                    if (current.after(calendar4AM.getTime()) && current.before(calendar2PM.getTime())) {
                                        Log.d("Called","OutstationOneWayElse");
                                        // timeSet is cleared and rebuilt from the hour, and
                                        // ride_later_hour is left in 12-hour form: 14 becomes 2
                                        // with "PM".
                                        MainActivity.timeSet="";

                                        if( MainActivity.ride_later_hour>12 )
                                        {
                                            MainActivity.ride_later_hour-=12;
                                            MainActivity.timeSet="PM";

                                        }
                                        else if( MainActivity.ride_later_hour==0 )
                                        {
                                            MainActivity.ride_later_hour+=12;
                                            MainActivity.timeSet="AM";
                                        }
                                        else if( MainActivity.ride_later_hour==12)
                                        {
                                            MainActivity.timeSet="PM";
                                        }
                                        else{
                                            MainActivity.timeSet="AM";
                                        }

                                        // Minute text rebuilt after the window test; 7 gives "07".
                                        MainActivity.min="";
                                        if( MainActivity.ride_later_minute<10 )
                                        {
                                            MainActivity.min="0"+MainActivity.ride_later_minute;
                                        }
                                        else{
                                            MainActivity.min=String.valueOf(MainActivity.ride_later_minute);
                                        }

                                        // The pickup text becomes day/month/year, then " ,", then
                                        // the 12-hour time, for example "5/3/2024 ,9:05 AM".
                                        FareDetailsAcivity.selectedTime=(MainActivity.ride_later_hour)+":"+MainActivity.min+" "+MainActivity.timeSet;
                                        FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day+"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year+" ,"+MainActivity.ride_later_hour+":"+MainActivity.min+" "+MainActivity.timeSet);



                                    } else {


                                        // Same alert as the Home branch, shown on
                                        // MainActivity.main.
                                        new AlertDialog.Builder(MainActivity.main)
                                                .setTitle("Timing Allowed")
                                                .setMessage("Booking for outstation same day return the Pick up Time is allowed only between 4 AM - 2 PM")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .setIcon(R.drawable.sun_cabs_logo)
                                                .show();

                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }

                        }else {
                            // Not a same-day return. From Home, an IN-CITY round trip or an
                            // OUTSTATION stay-halt round trip goes through the usage popup, and
                            // every other combination opens the fare screen at once.
                            if (MainActivity.FromWhichPageisItIsSelected.equals("Home")) {
                                if (MainActivity.selectedBooingType.equals("IN-CITY") && MainActivity.selectedWayTrip.equals("Round Way Trip")) {

                                    // v, the tapped Set button, is passed on as the view under
                                    // which the popup's inflate root is looked up.
                                    showApproximateHoursOfUsagePopUp(v);


                                } else if (MainActivity.selectedBooingType.equals("OUTSTATION") && MainActivity.selectedWayTrip.equals("Round Way Trip") && MainActivity.forOutStationSelectedDays.equals("stay-halt")) {

                                    showApproximateHoursOfUsagePopUp(v);

                                } else {
                                    // Any other combination from Home: the fare screen opens with
                                    // the booking extras and no approximate usage value.
                                    Log.d("Called", "OutstationOneWayElse");
                                    Intent intent = new Intent(getContext(), FareDetailsAcivity.class);
                                    intent.putExtra("driverAccomadation", MainActivity.forDriverStayAccomodation);
                                    intent.putExtra("onewayTypeSelected", MainActivity.outstationOneWaySelectedTripType);
                                    intent.putExtra("SelectedCategory", MainActivity.selectedVehicle);
                                    intent.putExtra("categoryId", MainActivity.selectedVehicleId);
                                    intent.putExtra("categoryImage", MainActivity.selectedVehicleImage);


                                    intent.putExtra("year", MainActivity.ride_later_year);
                                    intent.putExtra("month", MainActivity.ride_later_month);
                                    intent.putExtra("day", MainActivity.ride_later_day);
                                    intent.putExtra("hour", MainActivity.ride_later_hour);
                                    intent.putExtra("returnhour", MainActivity.return_ride_later_hour);
                                    intent.putExtra("minute", MainActivity.ride_later_minute);
                                    intent.putExtra("SelectedBTripType", MainActivity.selectedWayTrip);
                                    intent.putExtra("SelectedWayCarTripType", MainActivity.selectedWayCarType);
                                    intent.putExtra("SelectedOutstationRWT", MainActivity.forOutStationSelectedDays);

                                    intent.putExtra("SelectedBookingType", MainActivity.selectedBooingType);

                                    intent.putExtra("SelectedPickUpAddress", MainActivity.pickupAddress);

                                    intent.putExtra("SelectedDropAddress", MainActivity.dropAddressDetails);

                                    Log.d("DropSelectedAddress", MainActivity.dropAddressDetails);
                                    intent.putExtra("SelectedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                    // SelectedDropDateFormat uses the return date fields in
                                    // year-month-day order, unpadded as in SelectedDateFormat.
                                    intent.putExtra("SelectedDateFormat", MainActivity.ride_later_year + "-" + MainActivity.ride_later_month + "-" + MainActivity.ride_later_day);
                                    intent.putExtra("SelectedDropDateFormat", MainActivity.return_ride_later_year + "-" + MainActivity.return_ride_later_month + "-" + MainActivity.return_ride_later_day);


                                    Log.d("SelecctedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                    intent.putExtra("SelectedTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                                    // Both schedule times are two-digit hour and minute pairs, one
                                    // for pickup and one for return.
                                    intent.putExtra("SelectedScheduleTime", String.format("%02d:%02d", MainActivity.ride_later_hour, MainActivity.ride_later_minute));

                                    intent.putExtra("SelectedScheduleDropTime", String.format("%02d:%02d", MainActivity.return_ride_later_hour, MainActivity.return_ride_later_minute));
                                    intent.putExtra("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);

                                    Log.d("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);
                                    // The return minute goes through %02d, and the suffix is AM
                                    // below hour 12 and PM from 12 on.
                                    intent.putExtra("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + String.format("%02d", MainActivity.return_ride_later_minute) + " " + (MainActivity.return_ride_later_hour < 12 ? "AM" : "PM"));
                                    Log.d("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                    intent.putExtra("DISTANCE", MainActivity.roundtripDistanceMust);
                                    intent.putExtra("DURATION", MainActivity.roundtripDurationMust);
                                    intent.putExtra("address", MainActivity.pickupAddress);
                                    intent.putExtra("street", MainActivity.street);
                                    intent.putExtra("city", MainActivity.locality);
                                    intent.putExtra("state", MainActivity.state);
                                    intent.putExtra("latitude", MainActivity.pickupLatlng.latitude);
                                    intent.putExtra("longitude", MainActivity.pickupLatlng.longitude);
                                    intent.putExtra("zipCode", MainActivity.postalCode);
                                    intent.putExtra("DROPaddress", MainActivity.destinationAddress);
                                    intent.putExtra("DROPstreet", MainActivity.dropStreet);
                                    intent.putExtra("DROPcity", MainActivity.droplocality);
                                    intent.putExtra("DROPstate", MainActivity.dropState);
                                    intent.putExtra("DROPlatitude", MainActivity.dropLatlng.latitude);
                                    intent.putExtra("DROPlongitude", MainActivity.dropLatlng.longitude);
                                    intent.putExtra("DROPzipCode", MainActivity.droppostalCode);


                                    intent.putExtra("StopPointOne", MainActivity.outstationRoundTripStopPointsOne);
                                    intent.putExtra("StopPointTwo", MainActivity.outstationRoundTripStopPointsTwo);
                                    intent.putExtra("StopPointThree", MainActivity.outstationRoundTripStopPointsThree);

                                    Log.d("StopOnePassed", MainActivity.outstationRoundTripStopPointsOne);
                                    Log.d("StopTwoPassed", MainActivity.outstationRoundTripStopPointsTwo);
                                    Log.d("StopthreePassed", MainActivity.outstationRoundTripStopPointsThree);
                                    // Started from the dialog's context; the dialog is then closed
                                    // here, before the end of onClick.
                                    getContext().startActivity(intent);

                                    dismiss();
                                }
                            } else {

                                // Not from Home: the same 12-hour conversion and fare-screen
                                // update as the other non-Home branches.
                                MainActivity.timeSet = "";

                                if (MainActivity.ride_later_hour > 12) {
                                    MainActivity.ride_later_hour -= 12;
                                    MainActivity.timeSet = "PM";

                                } else if (MainActivity.ride_later_hour == 0) {
                                    MainActivity.ride_later_hour += 12;
                                    MainActivity.timeSet = "AM";
                                } else if (MainActivity.ride_later_hour == 12) {
                                    MainActivity.timeSet = "PM";
                                } else {
                                    MainActivity.timeSet = "AM";
                                }

                                MainActivity.min = "";
                                if (MainActivity.ride_later_minute < 10) {
                                    MainActivity.min = "0" + MainActivity.ride_later_minute;
                                } else {
                                    MainActivity.min = String.valueOf(MainActivity.ride_later_minute);
                                }

                                // selectedTime and the pickup text both take the converted hour,
                                // so the two agree with each other.
                                FareDetailsAcivity.selectedTime = (MainActivity.ride_later_hour) + ":" + MainActivity.min + " " + MainActivity.timeSet;
                                FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year + " ," + MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                            }
                        }


                    }



                }else{
                    Log.d("TripWayCalled",MainActivity.selectedWayTrip);
                    // Same-day pickups, and later ones inside the lead. Each booking type and trip
                    // way pair first refuses times at or before now, then times before its lead limit. A pair not
                    // listed below does nothing here, and the dialog simply closes.
                    if (MainActivity.selectedBooingType.equals("IN-CITY") && MainActivity.selectedWayTrip.equals("One Way Trip")) {
                        // At 14:37, a pickup of 13:00 today fails this test and gets the two-hour
                        // message from the else below, one of 15:00 fails the lead test, and one
                        // of 16:40 goes on.
                        if(DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis()>calendarTo.getTimeInMillis()) {
                            Log.d("Called","IncityOneWaycheckcurrentTime");
                            // The test is strictly less than, so a pickup exactly on the limit is
                            // accepted.
                            if (DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis() < calendarIncity.getTimeInMillis()) {
                                // Only an alert on MainActivity.main; no shared state changes, and
                                // this dialog still closes.
                                Log.d("Called", "Time");
                                new AlertDialog.Builder(MainActivity.main)
                                        .setTitle("Timing Allowed")
                                        .setMessage("For Incity Booking Allowed after two hours")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(R.drawable.sun_cabs_logo)
                                        .show();

                            } else {

                                // Past the lead: the same drop-selection and fare-screen steps as
                                // for a later-day one-way trip.
                                Log.d("TripWayCalled",MainActivity.FromWhichPageisItIsSelected);
                                if(MainActivity.FromWhichPageisItIsSelected.equals("Home")) {
                                    Log.d("TripWayCalled","HomeCalled");
                                    // Closed before any search or camera move starts.
                                    dismiss();
                                    MainActivity.selectedWayTrip="One Way Trip";
                                    MainActivity.cardClicked = true;
                                    // Latitude above zero means a drop point is known; then
                                    // pickuplocation decides between opening drop search and
                                    // switching the map to drop selection.
                                    if (MainActivity.dropLatlng.latitude > 0) {

                                        if (!MainActivity.pickuplocation) {
                                            Log.d("rideSelected", MainActivity.rideSelected + "");
                                            Log.d("pickupEnabled", MainActivity.pickupEnabled + "");
                                            if (!MainActivity.rideSelected) {

                                                // No ride: pickup button hidden, marker reset, drop
                                                // search under the plain request code.
                                                MainActivity.pickupButton.setVisibility(View.GONE);
                                                MainActivity.markerBall.setImageResource(R.drawable.marker_ball);


                                                Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                                in.putExtra("Mode", "Drop");
                                                MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP);


                                            } else if (!MainActivity.dropEnabled) {

                                                MainActivity.pickupButton.setVisibility(View.GONE);
                                                MainActivity.markerBall.setImageResource(R.drawable.marker_ball);


                                                // Ride selected, drop not enabled: the search also
                                                // gets booking type and trip way and answers under
                                                // the ride request code.
                                                Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                                in.putExtra("Mode", "Drop");
                                                in.putExtra("SelectedTripWay", MainActivity.selectedBooingType);
                                                in.putExtra("SelectedBookingWay", MainActivity.selectedWayTrip);
                                                MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE);

                                            }
                                        } else {
                                            // Pickup editing on: turned off, map switched to drop
                                            // selection, camera moved to the drop point when its
                                            // longitude is nonzero.
                                            MainActivity.pickuplocation = false;
                                            MainActivity.selectDrop();
                                            if (MainActivity.dropLatlng.longitude != 0) {

                                                MainActivity.mMap.animateCamera(CameraUpdateFactory
                                                        .newCameraPosition(new CameraPosition.Builder().target(MainActivity.dropLatlng)
                                                                .tilt(0).zoom(16).build()));
                                            }
                                            MainActivity.markerBall.setImageResource(R.drawable.marker_ball);
                                        }
                                    } else if (MainActivity.rideSelected) {

                                        // No known drop point, ride selected: drop search under
                                        // the ride request code.
                                        Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                        in.putExtra("Mode", "Drop");
                                        MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE);


                                    } else {

                                        // No known drop point, no ride: drop search under the
                                        // plain request code.
                                        Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                        in.putExtra("Mode", "Drop");
                                        MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP);

                                    }
                                }else{
                                    // Not from Home: hour converted to 12-hour form in place,
                                    // timeSet set to match; 0 becomes 12 AM, 18 becomes 6 PM.
                                    MainActivity.timeSet="";

                                    if( MainActivity.ride_later_hour>12 )
                                    {
                                        MainActivity.ride_later_hour-=12;
                                        MainActivity.timeSet="PM";

                                    }
                                    else if( MainActivity.ride_later_hour==0 )
                                    {
                                        MainActivity.ride_later_hour+=12;
                                        MainActivity.timeSet="AM";
                                    }
                                    else if( MainActivity.ride_later_hour==12)
                                    {
                                        MainActivity.timeSet="PM";
                                    }
                                    else{
                                        MainActivity.timeSet="AM";
                                    }

                                    // Minute padded to two digits for the fare-screen text.
                                    MainActivity.min="";
                                    if( MainActivity.ride_later_minute<10 )
                                    {
                                        MainActivity.min="0"+MainActivity.ride_later_minute;
                                    }
                                    else{
                                        MainActivity.min=String.valueOf(MainActivity.ride_later_minute);
                                    }

                                    // Fare screen's static time and pickup TextView updated
                                    // directly; the TextView must already exist.
                                    FareDetailsAcivity.selectedTime=(MainActivity.ride_later_hour)+":"+MainActivity.min+" "+MainActivity.timeSet;
                                    FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day+"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year+" ,"+MainActivity.ride_later_hour+":"+MainActivity.min+" "+MainActivity.timeSet);


                                }

                            }
                        }else{


                            // Pickup at or before the tap time: refused with the same two-hour
                            // message as a pickup inside the lead.
                            new AlertDialog.Builder(MainActivity.main)
                                    .setTitle("Timing Allowed")
                                    .setMessage("For Incity Booking Allowed after two hours")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(R.drawable.sun_cabs_logo)
                                    .show();


                        }
                    } else if (MainActivity.selectedBooingType.equals("OUTSTATION") && MainActivity.selectedWayTrip.equals("One Way Trip")) {

                        // OUTSTATION one way repeats the in-city one-way steps with the four-hour
                        // limit and its own message.
                        if(DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis()>calendarTo.getTimeInMillis()) {
                            // Strictly before the limit is refused: at 14:37 the limit is
                            // 18:37:00, so 18:36 is refused and 18:37 is accepted.
                            if (DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis() < calendarOutStation.getTimeInMillis()) {
                                Log.d("Called", "Time");
                                new AlertDialog.Builder(MainActivity.main)
                                        .setTitle("Timing Allowed")
                                        .setMessage("Outstation Booking should be after 4 hours")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(R.drawable.sun_cabs_logo)
                                        .show();

                            } else {

                                // Past the four-hour limit: Home bookings go on to drop selection,
                                // others update the fare screen's time.
                                Log.d("TripWayCalled",MainActivity.FromWhichPageisItIsSelected);
                                if(MainActivity.FromWhichPageisItIsSelected.equals("Home")) {
                                    Log.d("TripWayCalled","HomeCalled");
                                    dismiss();
                                    MainActivity.selectedWayTrip="One Way Trip";
                                    MainActivity.cardClicked = true;
                                    // Same drop-point test as above: latitude above zero means a
                                    // drop point is known.
                                    if (MainActivity.dropLatlng.latitude > 0) {

                                        if (!MainActivity.pickuplocation) {
                                            Log.d("rideSelected", MainActivity.rideSelected + "");
                                            Log.d("pickupEnabled", MainActivity.pickupEnabled + "");
                                            if (!MainActivity.rideSelected) {

                                                MainActivity.pickupButton.setVisibility(View.GONE);
                                                MainActivity.markerBall.setImageResource(R.drawable.marker_ball);


                                                Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                                in.putExtra("Mode", "Drop");
                                                MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP);


                                            } else if (!MainActivity.dropEnabled) {

                                                MainActivity.pickupButton.setVisibility(View.GONE);
                                                MainActivity.markerBall.setImageResource(R.drawable.marker_ball);


                                                Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                                in.putExtra("Mode", "Drop");
                                                in.putExtra("SelectedTripWay", MainActivity.selectedBooingType);
                                                in.putExtra("SelectedBookingWay", MainActivity.selectedWayTrip);
                                                MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE);

                                            }
                                        } else {
                                            MainActivity.pickuplocation = false;
                                            MainActivity.selectDrop();
                                            if (MainActivity.dropLatlng.longitude != 0) {

                                                MainActivity.mMap.animateCamera(CameraUpdateFactory
                                                        .newCameraPosition(new CameraPosition.Builder().target(MainActivity.dropLatlng)
                                                                .tilt(0).zoom(16).build()));
                                            }
                                            MainActivity.markerBall.setImageResource(R.drawable.marker_ball);
                                        }
                                    } else if (MainActivity.rideSelected) {

                                        Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                        in.putExtra("Mode", "Drop");
                                        MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP_RIDE);


                                    } else {

                                        Intent in = new Intent(getContext(), SearchLocationActivity.class);
                                        in.putExtra("Mode", "Drop");
                                        MainActivity.main.startActivityForResult(in, MainActivity.PLACE_AUTOCOMPLETE_REQUEST_CODE_DROP);

                                    }
                                }else{
                                    // Not from Home: the 12-hour conversion in place; 23 becomes
                                    // 11 PM.
                                    MainActivity.timeSet="";

                                    if( MainActivity.ride_later_hour>12 )
                                    {
                                        MainActivity.ride_later_hour-=12;
                                        MainActivity.timeSet="PM";

                                    }
                                    else if( MainActivity.ride_later_hour==0 )
                                    {
                                        MainActivity.ride_later_hour+=12;
                                        MainActivity.timeSet="AM";
                                    }
                                    else if( MainActivity.ride_later_hour==12)
                                    {
                                        MainActivity.timeSet="PM";
                                    }
                                    else{
                                        MainActivity.timeSet="AM";
                                    }

                                    MainActivity.min="";
                                    if( MainActivity.ride_later_minute<10 )
                                    {
                                        MainActivity.min="0"+MainActivity.ride_later_minute;
                                    }
                                    else{
                                        MainActivity.min=String.valueOf(MainActivity.ride_later_minute);
                                    }

                                    // Writes the converted time to the fare screen's static field
                                    // and TextView.
                                    FareDetailsAcivity.selectedTime=(MainActivity.ride_later_hour)+":"+MainActivity.min+" "+MainActivity.timeSet;
                                    FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day+"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year+" ,"+MainActivity.ride_later_hour+":"+MainActivity.min+" "+MainActivity.timeSet);


                                }

                            }
                        }else{


                            // A pickup at or before the tap time gets the four-hour message as
                            // well.
                            new AlertDialog.Builder(MainActivity.main)
                                    .setTitle("Timing Allowed")
                                    .setMessage("Outstation Booking should be after 4 hours")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(R.drawable.sun_cabs_logo)
                                    .show();


                        }

                    } else if (MainActivity.selectedBooingType.equals("OUTSTATION") && MainActivity.selectedWayTrip.equals("Round Way Trip")) {

                        // OUTSTATION round trip: after the now and lead tests, a same-day return
                        // must still fall in the 4 AM to 2 PM window, and other returns go to the
                        // usage popup, the fare screen or the fare-screen time update.
                        if(DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis()>calendarTo.getTimeInMillis()) {
                            // Before the four-hour limit: alert only.
                            if (DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis() < calendarOutStation.getTimeInMillis()) {
                                Log.d("Called", "Time");
                                new AlertDialog.Builder(MainActivity.main)
                                        .setTitle("Timing Allowed")
                                        .setMessage("Outstation Booking should be after 4 hours")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(R.drawable.sun_cabs_logo)
                                        .show();

                            } else {

                                // Same-day return: both the lead and the window apply. At 11:00
                                // the earliest pickup past the lead is 15:00, which the window
                                // refuses; from 10:00 on, no pickup left today can pass both,
                                // while at 9:59 a pickup of 13:59 still does.
                                if (MainActivity.forOutStationSelectedDays.equals("sameday")) {
                                    // From Home a time in the window opens the fare screen;
                                    // elsewhere it updates the fare screen's time.
                                    if(MainActivity.FromWhichPageisItIsSelected.equals("Home")) {

                                        //Same Days Two Times
                                        try {
                                            // The window bounds come from date-less parses moved
                                            // one day on, as in the later-day branch.
                                            Date enteredFourAM = new SimpleDateFormat("hh:mm a", Locale.US).parse("04:00 AM");

                                            Calendar calendar4AM = Calendar.getInstance();
                                            calendar4AM.setTime(enteredFourAM);
                                            calendar4AM.add(Calendar.DATE,1);

                                            Date enteredTwoPM = new SimpleDateFormat("hh:mm a", Locale.US).parse("02:00 PM");

                                            Calendar calendar2PM = Calendar.getInstance();
                                            calendar2PM.setTime(enteredTwoPM);
                                            calendar2PM.add(Calendar.DATE,1);

                                            String currentTime = ((MainActivity.ride_later_hour + 11) % 12 + 1) + ":" + MainActivity.min + " " + MainActivity.timeSet;

                                            Log.d("SelectedCurrentTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                            // Throws on an empty min or timeSet; the catch only
                                            // prints it.
                                            Date inputCurrent = new SimpleDateFormat("hh:mm a", Locale.US).parse(currentTime);
                                            Calendar inputCalendarCurrent = Calendar.getInstance();
                                            inputCalendarCurrent.setTime(inputCurrent);
                                            inputCalendarCurrent.add(Calendar.DATE,1);

                                            Date current = inputCalendarCurrent.getTime();

                                            // Exclusive bounds again: 4:00 AM and 2:00 PM are both
                                            // refused.
                                            if (current.after(calendar4AM.getTime()) && current.before(calendar2PM.getTime())) {
                                                Log.d("Called","OutstationOneWayElse");

                                                // Inside the window: the fare screen starts with the
                                                // full set of booking extras, and the dialog closes.
                                                Intent intent = new Intent(getContext(), FareDetailsAcivity.class);
                                                intent.putExtra("driverAccomadation", MainActivity.forDriverStayAccomodation);
                                                intent.putExtra("onewayTypeSelected", MainActivity.outstationOneWaySelectedTripType);
                                                intent.putExtra("SelectedCategory", MainActivity.selectedVehicle);
                                                intent.putExtra("categoryId", MainActivity.selectedVehicleId);
                                                intent.putExtra("categoryImage", MainActivity.selectedVehicleImage);


                                                intent.putExtra("year", MainActivity.ride_later_year);
                                                intent.putExtra("month", MainActivity.ride_later_month);
                                                intent.putExtra("day", MainActivity.ride_later_day);
                                                intent.putExtra("hour", MainActivity.ride_later_hour);
                                                intent.putExtra("returnhour", MainActivity.return_ride_later_hour);
                                                intent.putExtra("minute", MainActivity.ride_later_minute);
                                                intent.putExtra("SelectedBTripType", MainActivity.selectedWayTrip);
                                                intent.putExtra("SelectedWayCarTripType", MainActivity.selectedWayCarType);
                                                intent.putExtra("SelectedOutstationRWT", MainActivity.forOutStationSelectedDays);

                                                intent.putExtra("SelectedBookingType", MainActivity.selectedBooingType);

                                                intent.putExtra("SelectedPickUpAddress", MainActivity.pickupAddress);

                                                intent.putExtra("SelectedDropAddress", MainActivity.dropAddressDetails);

                                                Log.d("DropSelectedAddress", MainActivity.dropAddressDetails);
                                                intent.putExtra("SelectedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                                intent.putExtra("SelectedDateFormat", MainActivity.ride_later_year + "-" + MainActivity.ride_later_month + "-" + MainActivity.ride_later_day);
                                                intent.putExtra("SelectedDropDateFormat", MainActivity.return_ride_later_year + "-" + MainActivity.return_ride_later_month + "-" + MainActivity.return_ride_later_day);


                                                Log.d("SelecctedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                                intent.putExtra("SelectedTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                                                // Hour 14 and minute 0 give "14:00" here; the hour
                                                // is not converted on this path.
                                                intent.putExtra("SelectedScheduleTime", String.format("%02d:%02d", MainActivity.ride_later_hour, MainActivity.ride_later_minute));

                                                intent.putExtra("SelectedScheduleDropTime", String.format("%02d:%02d", MainActivity.return_ride_later_hour, MainActivity.return_ride_later_minute));
                                                intent.putExtra("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);

                                                Log.d("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);
                                                intent.putExtra("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + String.format("%02d", MainActivity.return_ride_later_minute) + " " + (MainActivity.return_ride_later_hour < 12 ? "AM" : "PM"));
                                                Log.d("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                                intent.putExtra("DISTANCE", MainActivity.roundtripDistanceMust);
                                                intent.putExtra("DURATION", MainActivity.roundtripDurationMust);
                                                intent.putExtra("address", MainActivity.pickupAddress);
                                                intent.putExtra("street", MainActivity.street);
                                                intent.putExtra("city", MainActivity.locality);
                                                intent.putExtra("state", MainActivity.state);
                                                intent.putExtra("latitude", MainActivity.pickupLatlng.latitude);
                                                intent.putExtra("longitude", MainActivity.pickupLatlng.longitude);
                                                intent.putExtra("zipCode", MainActivity.postalCode);
                                                intent.putExtra("DROPaddress", MainActivity.destinationAddress);
                                                intent.putExtra("DROPstreet", MainActivity.dropStreet);
                                                intent.putExtra("DROPcity", MainActivity.droplocality);
                                                intent.putExtra("DROPstate", MainActivity.dropState);
                                                intent.putExtra("DROPlatitude", MainActivity.dropLatlng.latitude);
                                                intent.putExtra("DROPlongitude", MainActivity.dropLatlng.longitude);
                                                intent.putExtra("DROPzipCode", MainActivity.droppostalCode);


                                                intent.putExtra("StopPointOne", MainActivity.outstationRoundTripStopPointsOne);
                                                intent.putExtra("StopPointTwo", MainActivity.outstationRoundTripStopPointsTwo);
                                                intent.putExtra("StopPointThree", MainActivity.outstationRoundTripStopPointsThree);

                                                Log.d("StopOnePassed", MainActivity.outstationRoundTripStopPointsOne);
                                                Log.d("StopTwoPassed", MainActivity.outstationRoundTripStopPointsTwo);
                                                Log.d("StopthreePassed", MainActivity.outstationRoundTripStopPointsThree);
                                                // Started from the dialog's context, then the dialog
                                                // closes.
                                                getContext().startActivity(intent);
                                                dismiss();

                                            } else {


                                                // Outside the window: the 4 AM to 2 PM alert on
                                                // MainActivity.main.
                                                new AlertDialog.Builder(MainActivity.main)
                                                        .setTitle("Timing Allowed")
                                                        .setMessage("Booking for outstation same day return the Pick up Time is allowed only between 4 AM - 2 PM")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                        .setIcon(R.drawable.sun_cabs_logo)
                                                        .show();

                                            }

                                        } catch (ParseException e) {
                                            // A failed parse is printed and nothing else happens
                                            // before the dialog closes.
                                            e.printStackTrace();
                                        }

                                    }else{



                                        // Not from Home: the window test as above, then the
                                        // fare-screen update.
                                        try {
                                            Date enteredFourAM = new SimpleDateFormat("hh:mm a", Locale.US).parse("04:00 AM");

                                            Calendar calendar4AM = Calendar.getInstance();
                                            calendar4AM.setTime(enteredFourAM);
                                            calendar4AM.add(Calendar.DATE,1);

                                            Date enteredTwoPM = new SimpleDateFormat("hh:mm a", Locale.US).parse("02:00 PM");

                                            Calendar calendar2PM = Calendar.getInstance();
                                            calendar2PM.setTime(enteredTwoPM);
                                            calendar2PM.add(Calendar.DATE,1);

                                            // Same hour normalisation: 0 gives 12, 13 gives 1; min
                                            // and timeSet are used as they stand before this tap's
                                            // conversion.
                                            String currentTime = ((MainActivity.ride_later_hour + 11) % 12 + 1) + ":" + MainActivity.min + " " + MainActivity.timeSet;

                                            Log.d("SelectedCurrentTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                            Date inputCurrent = new SimpleDateFormat("hh:mm a", Locale.US).parse(currentTime);
                                            Calendar inputCalendarCurrent = Calendar.getInstance();
                                            inputCalendarCurrent.setTime(inputCurrent);
                                            inputCalendarCurrent.add(Calendar.DATE,1);

                                            Date current = inputCalendarCurrent.getTime();

                                            // Passing times convert the hour in place and refresh
                                            // the fare screen; failing ones get the window alert.
                                            if (current.after(calendar4AM.getTime()) && current.before(calendar2PM.getTime())) {
                                                Log.d("Called","OutstationOneWayElse");
                                                MainActivity.timeSet="";

                                                if( MainActivity.ride_later_hour>12 )
                                                {
                                                    MainActivity.ride_later_hour-=12;
                                                    MainActivity.timeSet="PM";

                                                }
                                                else if( MainActivity.ride_later_hour==0 )
                                                {
                                                    MainActivity.ride_later_hour+=12;
                                                    MainActivity.timeSet="AM";
                                                }
                                                else if( MainActivity.ride_later_hour==12)
                                                {
                                                    MainActivity.timeSet="PM";
                                                }
                                                else{
                                                    MainActivity.timeSet="AM";
                                                }

                                                MainActivity.min="";
                                                if( MainActivity.ride_later_minute<10 )
                                                {
                                                    MainActivity.min="0"+MainActivity.ride_later_minute;
                                                }
                                                else{
                                                    MainActivity.min=String.valueOf(MainActivity.ride_later_minute);
                                                }

                                                // Fare screen updated with the converted 12-hour
                                                // time.
                                                FareDetailsAcivity.selectedTime=(MainActivity.ride_later_hour)+":"+MainActivity.min+" "+MainActivity.timeSet;
                                                FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day+"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year+" ,"+MainActivity.ride_later_hour+":"+MainActivity.min+" "+MainActivity.timeSet);

                                            } else {


                                                // Window alert for the non-Home path.
                                                new AlertDialog.Builder(MainActivity.main)
                                                        .setTitle("Timing Allowed")
                                                        .setMessage("Booking for outstation same day return the Pick up Time is allowed only between 4 AM - 2 PM")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                        .setIcon(R.drawable.sun_cabs_logo)
                                                        .show();

                                            }

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                } else {
                                    // Not a same-day return: from Home, a stay-halt return opens
                                    // the usage popup and any other return opens the fare screen;
                                    // elsewhere the fare screen's time is updated.
                                    if(MainActivity.FromWhichPageisItIsSelected.equals("Home")) {
                                        // The booking type here is always OUTSTATION, so this
                                        // IN-CITY test never holds and the stay-halt test below
                                        // decides.
                                        if (MainActivity.selectedBooingType.equals("IN-CITY") && MainActivity.selectedWayTrip.equals("Round Way Trip")) {

                                            showApproximateHoursOfUsagePopUp(v);


                                        } else if (MainActivity.selectedBooingType.equals("OUTSTATION") && MainActivity.selectedWayTrip.equals("Round Way Trip") && MainActivity.forOutStationSelectedDays.equals("stay-halt")) {

                                            showApproximateHoursOfUsagePopUp(v);

                                        } else {
                                            // Non-stay-halt outstation return from Home: the fare
                                            // screen opens directly without an approximate usage
                                            // value.
                                            Log.d("Called", "OutstationOneWayElse");
                                            Intent intent = new Intent(getContext(), FareDetailsAcivity.class);
                                            intent.putExtra("driverAccomadation", MainActivity.forDriverStayAccomodation);
                                            intent.putExtra("onewayTypeSelected", MainActivity.outstationOneWaySelectedTripType);
                                            intent.putExtra("SelectedCategory", MainActivity.selectedVehicle);
                                            intent.putExtra("categoryId", MainActivity.selectedVehicleId);
                                            intent.putExtra("categoryImage", MainActivity.selectedVehicleImage);


                                            intent.putExtra("year", MainActivity.ride_later_year);
                                            intent.putExtra("month", MainActivity.ride_later_month);
                                            intent.putExtra("day", MainActivity.ride_later_day);
                                            intent.putExtra("hour", MainActivity.ride_later_hour);
                                            intent.putExtra("returnhour", MainActivity.return_ride_later_hour);
                                            intent.putExtra("minute", MainActivity.ride_later_minute);
                                            intent.putExtra("SelectedBTripType", MainActivity.selectedWayTrip);
                                            intent.putExtra("SelectedWayCarTripType", MainActivity.selectedWayCarType);
                                            intent.putExtra("SelectedOutstationRWT", MainActivity.forOutStationSelectedDays);

                                            intent.putExtra("SelectedBookingType", MainActivity.selectedBooingType);

                                            intent.putExtra("SelectedPickUpAddress", MainActivity.pickupAddress);

                                            intent.putExtra("SelectedDropAddress", MainActivity.dropAddressDetails);

                                            Log.d("DropSelectedAddress", MainActivity.dropAddressDetails);
                                            intent.putExtra("SelectedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                            intent.putExtra("SelectedDateFormat", MainActivity.ride_later_year + "-" + MainActivity.ride_later_month + "-" + MainActivity.ride_later_day);
                                            intent.putExtra("SelectedDropDateFormat", MainActivity.return_ride_later_year + "-" + MainActivity.return_ride_later_month + "-" + MainActivity.return_ride_later_day);


                                            Log.d("SelecctedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                            intent.putExtra("SelectedTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                                            intent.putExtra("SelectedScheduleTime", String.format("%02d:%02d", MainActivity.ride_later_hour, MainActivity.ride_later_minute));

                                            intent.putExtra("SelectedScheduleDropTime", String.format("%02d:%02d", MainActivity.return_ride_later_hour, MainActivity.return_ride_later_minute));
                                            intent.putExtra("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);

                                            Log.d("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);
                                            intent.putExtra("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + String.format("%02d", MainActivity.return_ride_later_minute) + " " + (MainActivity.return_ride_later_hour < 12 ? "AM" : "PM"));
                                            Log.d("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                            intent.putExtra("DISTANCE", MainActivity.roundtripDistanceMust);
                                            intent.putExtra("DURATION", MainActivity.roundtripDurationMust);
                                            intent.putExtra("address", MainActivity.pickupAddress);
                                            intent.putExtra("street", MainActivity.street);
                                            intent.putExtra("city", MainActivity.locality);
                                            intent.putExtra("state", MainActivity.state);
                                            intent.putExtra("latitude", MainActivity.pickupLatlng.latitude);
                                            intent.putExtra("longitude", MainActivity.pickupLatlng.longitude);
                                            intent.putExtra("zipCode", MainActivity.postalCode);
                                            intent.putExtra("DROPaddress", MainActivity.destinationAddress);
                                            intent.putExtra("DROPstreet", MainActivity.dropStreet);
                                            intent.putExtra("DROPcity", MainActivity.droplocality);
                                            intent.putExtra("DROPstate", MainActivity.dropState);
                                            intent.putExtra("DROPlatitude", MainActivity.dropLatlng.latitude);
                                            intent.putExtra("DROPlongitude", MainActivity.dropLatlng.longitude);
                                            intent.putExtra("DROPzipCode", MainActivity.droppostalCode);


                                            intent.putExtra("StopPointOne", MainActivity.outstationRoundTripStopPointsOne);
                                            intent.putExtra("StopPointTwo", MainActivity.outstationRoundTripStopPointsTwo);
                                            intent.putExtra("StopPointThree", MainActivity.outstationRoundTripStopPointsThree);

                                            Log.d("StopOnePassed", MainActivity.outstationRoundTripStopPointsOne);
                                            Log.d("StopTwoPassed", MainActivity.outstationRoundTripStopPointsTwo);
                                            Log.d("StopthreePassed", MainActivity.outstationRoundTripStopPointsThree);
                                            getContext().startActivity(intent);

                                            dismiss();
                                        }
                                    }else {

                                        // Not from Home: hour converted in place to 12-hour form;
                                        // 12 stays 12 with PM.
                                        MainActivity.timeSet = "";

                                        if (MainActivity.ride_later_hour > 12) {
                                            MainActivity.ride_later_hour -= 12;
                                            MainActivity.timeSet = "PM";

                                        } else if (MainActivity.ride_later_hour == 0) {
                                            MainActivity.ride_later_hour += 12;
                                            MainActivity.timeSet = "AM";
                                        } else if (MainActivity.ride_later_hour == 12) {
                                            MainActivity.timeSet = "PM";
                                        } else {
                                            MainActivity.timeSet = "AM";
                                        }

                                        MainActivity.min = "";
                                        if (MainActivity.ride_later_minute < 10) {
                                            MainActivity.min = "0" + MainActivity.ride_later_minute;
                                        } else {
                                            MainActivity.min = String.valueOf(MainActivity.ride_later_minute);
                                        }

                                        // Fare screen's static time and pickup TextView both set
                                        // from the converted values.
                                        FareDetailsAcivity.selectedTime = (MainActivity.ride_later_hour) + ":" + MainActivity.min + " " + MainActivity.timeSet;
                                        FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year + " ," + MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                                    }

                                }



                            }
                        }else{


                            // Pickup at or before the tap time: alert with the four-hour rule.
                            new AlertDialog.Builder(MainActivity.main)
                                    .setTitle("Timing Allowed")
                                    .setMessage("For Outstation Booking is allowed after 4 hours")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(R.drawable.sun_cabs_logo)
                                    .show();


                        }

                    } else if (MainActivity.selectedBooingType.equals("IN-CITY") && MainActivity.selectedWayTrip.equals("Round Way Trip")) {

                        // IN-CITY round trip: the pickup must be after now and at or past the
                        // two-hour limit; then Home bookings get the usage popup and others a
                        // fare-screen time update.
                        if(DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis()>calendarTo.getTimeInMillis()) {

                            Log.d("Called","IncityOneWaycheckcurrentTime");
                            // Before the two-hour limit: alert only.
                            if (DateTimeDialogFragment.pickUpHourandMinute.getTimeInMillis() < calendarIncity.getTimeInMillis()) {
                                Log.d("Called", "Time");
                                new AlertDialog.Builder(MainActivity.main)
                                        .setTitle("Timing Allowed")
                                        .setMessage("For Incity Booking Allowed after two hours")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(R.drawable.sun_cabs_logo)
                                        .show();

                            } else {


                                if(MainActivity.FromWhichPageisItIsSelected.equals("Home")) {

                                    // The enclosing test already requires IN-CITY and Round Way
                                    // Trip, so this test always holds here and a Home booking
                                    // always reaches the usage popup; the two branches after it do
                                    // not run in this block.
                                    if (MainActivity.selectedBooingType.equals("IN-CITY") && MainActivity.selectedWayTrip.equals("Round Way Trip")) {

                                        showApproximateHoursOfUsagePopUp(v);


                                    } else if (MainActivity.selectedBooingType.equals("OUTSTATION") && MainActivity.selectedWayTrip.equals("Round Way Trip") && MainActivity.forOutStationSelectedDays.equals("stay-halt")) {

                                        showApproximateHoursOfUsagePopUp(v);

                                    } else {
                                        Log.d("Called", "OutstationOneWayElse");
                                        Intent intent = new Intent(getContext(), FareDetailsAcivity.class);
                                        intent.putExtra("driverAccomadation", MainActivity.forDriverStayAccomodation);
                                        intent.putExtra("onewayTypeSelected", MainActivity.outstationOneWaySelectedTripType);
                                        intent.putExtra("SelectedCategory", MainActivity.selectedVehicle);
                                        intent.putExtra("categoryId", MainActivity.selectedVehicleId);
                                        intent.putExtra("categoryImage", MainActivity.selectedVehicleImage);


                                        intent.putExtra("year", MainActivity.ride_later_year);
                                        intent.putExtra("month", MainActivity.ride_later_month);
                                        intent.putExtra("day", MainActivity.ride_later_day);
                                        intent.putExtra("hour", MainActivity.ride_later_hour);
                                        intent.putExtra("returnhour", MainActivity.return_ride_later_hour);
                                        intent.putExtra("minute", MainActivity.ride_later_minute);
                                        intent.putExtra("SelectedBTripType", MainActivity.selectedWayTrip);
                                        intent.putExtra("SelectedWayCarTripType", MainActivity.selectedWayCarType);
                                        intent.putExtra("SelectedOutstationRWT", MainActivity.forOutStationSelectedDays);

                                        intent.putExtra("SelectedBookingType", MainActivity.selectedBooingType);

                                        intent.putExtra("SelectedPickUpAddress", MainActivity.pickupAddress);

                                        intent.putExtra("SelectedDropAddress", MainActivity.dropAddressDetails);

                                        Log.d("DropSelectedAddress", MainActivity.dropAddressDetails);
                                        intent.putExtra("SelectedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                        intent.putExtra("SelectedDateFormat", MainActivity.ride_later_year + "-" + MainActivity.ride_later_month + "-" + MainActivity.ride_later_day);
                                        intent.putExtra("SelectedDropDateFormat", MainActivity.return_ride_later_year + "-" + MainActivity.return_ride_later_month + "-" + MainActivity.return_ride_later_day);


                                        Log.d("SelecctedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                                        intent.putExtra("SelectedTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                                        intent.putExtra("SelectedScheduleTime", String.format("%02d:%02d", MainActivity.ride_later_hour, MainActivity.ride_later_minute));

                                        intent.putExtra("SelectedScheduleDropTime", String.format("%02d:%02d", MainActivity.return_ride_later_hour, MainActivity.return_ride_later_minute));
                                        intent.putExtra("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);

                                        Log.d("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);
                                        intent.putExtra("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + String.format("%02d", MainActivity.return_ride_later_minute) + " " + (MainActivity.return_ride_later_hour < 12 ? "AM" : "PM"));
                                        Log.d("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                        intent.putExtra("DISTANCE", MainActivity.roundtripDistanceMust);
                                        intent.putExtra("DURATION", MainActivity.roundtripDurationMust);
                                        intent.putExtra("address", MainActivity.pickupAddress);
                                        intent.putExtra("street", MainActivity.street);
                                        intent.putExtra("city", MainActivity.locality);
                                        intent.putExtra("state", MainActivity.state);
                                        intent.putExtra("latitude", MainActivity.pickupLatlng.latitude);
                                        intent.putExtra("longitude", MainActivity.pickupLatlng.longitude);
                                        intent.putExtra("zipCode", MainActivity.postalCode);
                                        intent.putExtra("DROPaddress", MainActivity.destinationAddress);
                                        intent.putExtra("DROPstreet", MainActivity.dropStreet);
                                        intent.putExtra("DROPcity", MainActivity.droplocality);
                                        intent.putExtra("DROPstate", MainActivity.dropState);
                                        intent.putExtra("DROPlatitude", MainActivity.dropLatlng.latitude);
                                        intent.putExtra("DROPlongitude", MainActivity.dropLatlng.longitude);
                                        intent.putExtra("DROPzipCode", MainActivity.droppostalCode);


                                        intent.putExtra("StopPointOne", MainActivity.outstationRoundTripStopPointsOne);
                                        intent.putExtra("StopPointTwo", MainActivity.outstationRoundTripStopPointsTwo);
                                        intent.putExtra("StopPointThree", MainActivity.outstationRoundTripStopPointsThree);

                                        Log.d("StopOnePassed", MainActivity.outstationRoundTripStopPointsOne);
                                        Log.d("StopTwoPassed", MainActivity.outstationRoundTripStopPointsTwo);
                                        Log.d("StopthreePassed", MainActivity.outstationRoundTripStopPointsThree);
                                        getContext().startActivity(intent);

                                        dismiss();
                                    }
                                }else{
                                    // Not from Home: the in-place 12-hour conversion and
                                    // fare-screen update.
                                    MainActivity.timeSet="";

                                    if( MainActivity.ride_later_hour>12 )
                                    {
                                        MainActivity.ride_later_hour-=12;
                                        MainActivity.timeSet="PM";

                                    }
                                    else if( MainActivity.ride_later_hour==0 )
                                    {
                                        MainActivity.ride_later_hour+=12;
                                        MainActivity.timeSet="AM";
                                    }
                                    else if( MainActivity.ride_later_hour==12)
                                    {
                                        MainActivity.timeSet="PM";
                                    }
                                    else{
                                        MainActivity.timeSet="AM";
                                    }

                                    MainActivity.min="";
                                    if( MainActivity.ride_later_minute<10 )
                                    {
                                        MainActivity.min="0"+MainActivity.ride_later_minute;
                                    }
                                    else{
                                        MainActivity.min=String.valueOf(MainActivity.ride_later_minute);
                                    }

                                    FareDetailsAcivity.selectedTime=(MainActivity.ride_later_hour)+":"+MainActivity.min+" "+MainActivity.timeSet;
                                    FareDetailsAcivity.pickUpAddress.setText(MainActivity.ride_later_day+"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year+" ,"+MainActivity.ride_later_hour+":"+MainActivity.min+" "+MainActivity.timeSet);



                                }

                            }
                        }else{


                            // Pickup at or before the tap time: refused with the two-hour message.
                            new AlertDialog.Builder(MainActivity.main)
                                    .setTitle("Timing Allowed")
                                    .setMessage("For Incity Booking Allowed after two hours")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(R.drawable.sun_cabs_logo)
                                    .show();

                        }

                    }




                }

                // Every Set branch ends here and falls through to the dismiss after the switch,
                // alerts included.
                break;
            // Cancel changes no state; it only reaches the dismiss below.
            case R.id.cancel:
                break;
            // Any other id returns before the dismiss, so the dialog stays open.
            default:
                return;
        }
        // Reached by both buttons. Where a branch already dismissed the dialog, this call finds it
        // no longer showing and does nothing.
        this.dismiss();
    }

    /**
     * Attaches the time listener after the constructor has set the picker, so the listener hears
     * only later changes; the theme value is stored in styleTheme.
     */
    public void setTimeListener(TimePicker.OnTimeChangedListener onTimeChangedListener, int styleTheme) {
        mTime.setOnTimeChangedListener(onTimeChangedListener);
        this.styleTheme = styleTheme;
    }



    /**
     * Sets the date picker's date and change listener in one init call. monthOfYear is zero-based
     * as DatePicker expects, so March is 2. Until this runs the picker shows its default date,
     * since the constructor sets none.
     */
    public void setDateListener(int year, int monthOfYear, int dayOfMonth, DatePicker.OnDateChangedListener onDateChangedListener, int styleTheme) {
        mDate.init(year, monthOfYear, dayOfMonth, onDateChangedListener);
        this.styleTheme = styleTheme;
    }






    /**
     * Shows a centred popup asking for approximate usage hours for IN-CITY round trips, or travel
     * days otherwise. Its Proceed button opens a second popup for driver food and stay on
     * OUTSTATION stay-halt round trips, and in every other case starts the fare screen with the
     * chosen value. Errors while building and showing the popup are caught and printed; the
     * Proceed handler runs later, outside that try.
     */
    public void showApproximateHoursOfUsagePopUp(View view) {
        try {
            // The inflater comes from MainActivity.main rather than from this dialog's context.
            LayoutInflater inflater = (LayoutInflater) MainActivity.main
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

//Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.approimate_usage_pop_up,
                    view.findViewById(R.id.popup_element));
            // Sized to its content and created focusable, so it takes key events such as back
            // while it is shown.
            final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
// display the popup in the center
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);
            pw.update();
            // Shown centred, and only then dimmed: dimBehind needs the popup's window to exist,
            // and showAtLocation is what creates it.
            pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
            dimBehind(pw);

            // The dismiss listener does nothing, so closing the popup any way other than Proceed
            // starts nothing.
            pw.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {

                }
            });

            // Button, heading and spinner are looked up in the inflated popup layout, not in this
            // dialog.
            Button proceedBtn = layout.findViewById(R.id.proceedBtn);
            TextView approximateUsasHourHeading = layout.findViewById(R.id.heading);

            Spinner spinner = layout.findViewById(R.id.dropdownUsageSpinner);

            // Choices are plain number strings; the selected one later becomes the
            // "approximatedata" extra.
            List<String> categories = new ArrayList<>();

            // IN-CITY round trip: hours 2 to 8, seven choices, with "2" selected until the user
            // changes it.
            if (MainActivity.selectedBooingType.equals("IN-CITY") && MainActivity.selectedWayTrip.equals("Round Way Trip")) {

                approximateUsasHourHeading.setText("APPROXIMATE USAGE HOUR");
                categories.add("2");
                categories.add("3");
                categories.add("4");
                categories.add("5");
                categories.add("6");
                categories.add("7");
                categories.add("8");

                // Collapsed item shown at 16 sp in black; drop-down rows in black and centred,
                // inside Android's stock drop-down item layout set below.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.my_spinner_style, categories) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Cast the spinner collapsed item (non-popup item) as a text view
                        TextView tv = (TextView) super.getView(position, convertView, parent);

                        // Set the text color of spinner item
                        tv.setTextSize(16);

                        tv.setTextColor(getContext().getResources().getColorStateList(R.color.black));
                        // Return the view
                        return tv;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Get the item view
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(getContext().getResources().getColorStateList(R.color.black));
                        tv.setGravity(Gravity.CENTER);

                        return view;
                    }
                };
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);


                // Proceed reads spinner.getSelectedItem() itself, so the value sent is the one
                // selected at the moment Proceed is tapped.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String item = parent.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });


            } else {

                // Every other case: travel days 1 to 8, eight choices, with "1" selected at first.
                // This adapter is built on MainActivity.main, the hours one on this dialog's
                // context.
                approximateUsasHourHeading.setText("APPROXIMATE TRAVEL DAYS");
                categories.add("1");
                categories.add("2");
                categories.add("3");
                categories.add("4");
                categories.add("5");
                categories.add("6");
                categories.add("7");
                categories.add("8");

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.main, R.layout.my_spinner_style, categories) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Cast the spinner collapsed item (non-popup item) as a text view
                        TextView tv = (TextView) super.getView(position, convertView, parent);

                        // Set the text color of spinner item
                        tv.setTextSize(16);

                        tv.setTextColor(getContext().getResources().getColorStateList(R.color.black));
                        // Return the view
                        return tv;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Get the item view
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTextColor(getContext().getResources().getColorStateList(R.color.black));
                        tv.setGravity(Gravity.CENTER);

                        return view;
                    }
                };
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);


                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String item = parent.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            }


            // Proceed: an OUTSTATION stay-halt round trip needs a second popup for the driver's
            // food and stay; every other trip goes straight to the fare screen.
            proceedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The trip is read again from the shared fields at tap time, not remembered
                    // from when the popup opened.
                    if (MainActivity.selectedBooingType.equals("OUTSTATION") && MainActivity.selectedWayTrip.equals("Round Way Trip") && MainActivity.forOutStationSelectedDays.equals("stay-halt")) {


                        // The usage popup closes before the second opens; its spinner is still
                        // read later through the captured reference.
                        pw.dismiss();




                        // The second popup is inflated from this dialog's context with no root and
                        // is created without the focusable flag.
                        LayoutInflater layoutInflater
                                = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = layoutInflater.inflate(R.layout.food_accomodation_pop_up, null);
                        final PopupWindow popupWindow = new PopupWindow(
                                popupView,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                        Button btnDismiss = popupView.findViewById(R.id.dismiss);
                        final Spinner popupspinner = popupView.findViewById(R.id.popupspinner);

                        // Four radio buttons map to four fixed labels stored in
                        // MainActivity.forDriverStayAccomodation.
                        RadioGroup radiogroup = popupView.findViewById(R.id.radioGroup);
                        RadioButton yesrb = popupView.findViewById(R.id.yesRB);
                        RadioButton foodrb = popupView.findViewById(R.id.foodRB);
                        RadioButton accomodationrb = popupView.findViewById(R.id.accomodationRB);
                        RadioButton norb = popupView.findViewById(R.id.noneRB);
                        // First the label of whichever button the layout has checked at inflation;
                        // if none is checked the shared field keeps its earlier value.
                        if(yesrb.isChecked()){
                            MainActivity.forDriverStayAccomodation="Yes Both ( No pay)";
                        }else if(foodrb.isChecked()){
                            MainActivity.forDriverStayAccomodation="Only Food ( Pay 1)";

                        }else if(accomodationrb.isChecked()){
                            MainActivity.forDriverStayAccomodation="Only accommodation (Pay 2)";
                        }else if(norb.isChecked()){
                            MainActivity.forDriverStayAccomodation="None (Pay 1 & 2)";

                        }

                        // Each later change overwrites the field with the same four labels as the
                        // initial check.
                        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {

                                if(checkedId == R.id.yesRB) {
                                    MainActivity.forDriverStayAccomodation = "Yes Both ( No pay)";
                                }else if(checkedId == R.id.foodRB){
                                    MainActivity.forDriverStayAccomodation = "Only Food ( Pay 1)";

                                }else if(checkedId == R.id.accomodationRB){
                                    MainActivity.forDriverStayAccomodation = "Only accommodation (Pay 2)";

                                }else if(checkedId == R.id.noneRB){
                                    MainActivity.forDriverStayAccomodation = "None (Pay 1 & 2)";

                                }




                            }
                        });



                        String[] categories = new String[]{" Yes Both ( No pay)", "Only Food ( Pay 1) ", "Only accommodation (Pay 2)", "None (Pay 1 & 2)"};



                        popupspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {

                            }
                        });

                        // Android's stock spinner item and drop-down layouts show the four text
                        // choices.
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, categories);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        popupspinner.setAdapter(adapter);




                        // The second popup's button completes the booking: it starts the fare
                        // screen with the stay and food fields, the usage choice from the first
                        // popup and the usual booking extras, then closes this popup.
                        btnDismiss.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                // pw was dismissed when this popup opened, so this call finds it
                                // closed and does nothing.
                                pw.dismiss();
                                Log.d("Called","OutstationOneWayElse");
                                Intent intent = new Intent(getContext(), FareDetailsAcivity.class);
                                // Food, lunch and dinner values come from MainActivity fields this
                                // method does not write; the night-stay value is the label picked
                                // in this popup.
                                intent.putExtra("driverAccomadation", MainActivity.forDriverStayAndFoodAccomodation);
                                intent.putExtra("driverAccomadationLunch", MainActivity.forDriverStayAndFoodAccomodationLunch);
                                intent.putExtra("driverAccomadationDinner", MainActivity.forDriverStayAndFoodAccomodationDinner);
                                intent.putExtra("driverNightStay", MainActivity.forDriverStayAccomodation);
                                intent.putExtra("onewayTypeSelected", MainActivity.outstationOneWaySelectedTripType);
                                intent.putExtra("SelectedCategory", MainActivity.selectedVehicle);
                                intent.putExtra("categoryId", MainActivity.selectedVehicleId);
                                intent.putExtra("categoryImage", MainActivity.selectedVehicleImage);


                                intent.putExtra("year", MainActivity.ride_later_year);
                                intent.putExtra("month", MainActivity.ride_later_month);
                                intent.putExtra("day", MainActivity.ride_later_day);
                                intent.putExtra("hour", MainActivity.ride_later_hour);
                                intent.putExtra("returnhour", MainActivity.return_ride_later_hour);
                                intent.putExtra("minute", MainActivity.ride_later_minute);
                                intent.putExtra("SelectedBTripType", MainActivity.selectedWayTrip);
                                intent.putExtra("SelectedWayCarTripType", MainActivity.selectedWayCarType);
                                intent.putExtra("SelectedOutstationRWT", MainActivity.forOutStationSelectedDays);

                                intent.putExtra("SelectedBookingType", MainActivity.selectedBooingType);

                                intent.putExtra("SelectedPickUpAddress", MainActivity.pickupAddress);

                                intent.putExtra("SelectedDropAddress", MainActivity.dropAddressDetails);

                                Log.d("DropSelectedAddress", MainActivity.dropAddressDetails);
                                intent.putExtra("SelectedDate", MainActivity.ride_later_day +"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year);
                                intent.putExtra("SelectedDateFormat", MainActivity.ride_later_year+"-"+MainActivity.ride_later_month+"-"+MainActivity.ride_later_day);
                                intent.putExtra("SelectedDropDateFormat", MainActivity.return_ride_later_year+"-"+MainActivity.return_ride_later_month+"-"+MainActivity.return_ride_later_day);


                                Log.d("SelecctedDate", MainActivity.ride_later_day +"/"+MainActivity.ride_later_month+"/"+MainActivity.ride_later_year);
                                intent.putExtra("SelectedTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                                intent.putExtra("SelectedScheduleTime", String.format("%02d:%02d",MainActivity.ride_later_hour,MainActivity.ride_later_minute));

                                intent.putExtra("SelectedScheduleDropTime", String.format("%02d:%02d",MainActivity.return_ride_later_hour,MainActivity.return_ride_later_minute));
                                intent.putExtra("SelectedReturnDate", MainActivity.return_ride_later_day +"/"+MainActivity.return_ride_later_month+"/"+MainActivity.return_ride_later_year);

                                Log.d("SelectedReturnDate", MainActivity.return_ride_later_day +"/"+MainActivity.return_ride_later_month+"/"+MainActivity.return_ride_later_year);
                                intent.putExtra("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + String.format("%02d", MainActivity.return_ride_later_minute) + " " + (MainActivity.return_ride_later_hour < 12 ? "AM" : "PM"));
                                Log.d("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                                intent.putExtra("DISTANCE", MainActivity.roundtripDistanceMust);
                                intent.putExtra("DURATION", MainActivity.roundtripDurationMust);
                                intent.putExtra("address", MainActivity.pickupAddress);
                                intent.putExtra("street", MainActivity.street);
                                intent.putExtra("city", MainActivity.locality);
                                intent.putExtra("state", MainActivity.state);
                                intent.putExtra("latitude", MainActivity.pickupLatlng.latitude);
                                intent.putExtra("longitude", MainActivity.pickupLatlng.longitude);
                                intent.putExtra("zipCode", MainActivity.postalCode);
                                intent.putExtra("DROPaddress", MainActivity.destinationAddress);
                                intent.putExtra("DROPstreet", MainActivity.dropStreet);
                                intent.putExtra("DROPcity", MainActivity.droplocality);
                                intent.putExtra("DROPstate", MainActivity.dropState);
                                intent.putExtra("DROPlatitude", MainActivity.dropLatlng.latitude);
                                intent.putExtra("DROPlongitude", MainActivity.dropLatlng.longitude);
                                intent.putExtra("DROPzipCode", MainActivity.droppostalCode);
                                // Usage choice as text; on this path it is always a travel-days
                                // value, "1" if untouched, since only OUTSTATION trips get here.
                                intent.putExtra("approximatedata", spinner.getSelectedItem()+"");

                                intent.putExtra("StopPointOne", MainActivity.outstationRoundTripStopPointsOne);
                                intent.putExtra("StopPointTwo", MainActivity.outstationRoundTripStopPointsTwo);
                                intent.putExtra("StopPointThree", MainActivity.outstationRoundTripStopPointsThree);

                                Log.d("StopOnePassed", MainActivity.outstationRoundTripStopPointsOne);
                                Log.d("StopTwoPassed", MainActivity.outstationRoundTripStopPointsTwo);
                                Log.d("StopthreePassed", MainActivity.outstationRoundTripStopPointsThree);
                                // The dialog's context is still used to start the fare screen,
                                // although the dialog itself closed when onClick finished.
                                getContext().startActivity(intent);

                                // Only the second popup closes here.
                                popupWindow.dismiss();                            }});



                        // Shown centred with no dimming, unlike the first popup.
                        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);





                    } else {
                        // Any other trip: the usage popup closes and the fare screen opens
                        // directly.
                        pw.dismiss();


                        Log.d("Called", "OutstationOneWayElse");
                        Intent intent = new Intent(getContext(), FareDetailsAcivity.class);
                        intent.putExtra("driverAccomadation", MainActivity.forDriverStayAccomodation);
                        intent.putExtra("onewayTypeSelected", MainActivity.outstationOneWaySelectedTripType);
                        intent.putExtra("driverNightStay", MainActivity.forDriverStayAndFoodAccomodation);
                        intent.putExtra("SelectedCategory", MainActivity.selectedVehicle);
                        intent.putExtra("categoryId", MainActivity.selectedVehicleId);
                        intent.putExtra("categoryImage", MainActivity.selectedVehicleImage);


                        intent.putExtra("year", MainActivity.ride_later_year);
                        intent.putExtra("month", MainActivity.ride_later_month);
                        intent.putExtra("day", MainActivity.ride_later_day);
                        intent.putExtra("hour", MainActivity.ride_later_hour);
                        intent.putExtra("returnhour", MainActivity.return_ride_later_hour);
                        intent.putExtra("minute", MainActivity.ride_later_minute);
                        intent.putExtra("SelectedBTripType", MainActivity.selectedWayTrip);
                        intent.putExtra("SelectedWayCarTripType", MainActivity.selectedWayCarType);
                        intent.putExtra("SelectedOutstationRWT", MainActivity.forOutStationSelectedDays);

                        intent.putExtra("SelectedBookingType", MainActivity.selectedBooingType);

                        intent.putExtra("SelectedPickUpAddress", MainActivity.pickupAddress);

                        intent.putExtra("SelectedDropAddress", MainActivity.dropAddressDetails);

                        Log.d("DropSelectedAddress", MainActivity.dropAddressDetails);
                        intent.putExtra("SelectedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                        intent.putExtra("SelectedDateFormat", MainActivity.ride_later_year + "-" + MainActivity.ride_later_month + "-" + MainActivity.ride_later_day);
                        intent.putExtra("SelectedDropDateFormat", MainActivity.return_ride_later_year + "-" + MainActivity.return_ride_later_month + "-" + MainActivity.return_ride_later_day);


                        Log.d("SelecctedDate", MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year);
                        intent.putExtra("SelectedTime", MainActivity.ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);

                        intent.putExtra("SelectedScheduleTime", String.format("%02d:%02d", MainActivity.ride_later_hour, MainActivity.ride_later_minute));

                        intent.putExtra("SelectedScheduleDropTime", String.format("%02d:%02d", MainActivity.return_ride_later_hour, MainActivity.return_ride_later_minute));
                        intent.putExtra("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);

                        Log.d("SelectedReturnDate", MainActivity.return_ride_later_day + "/" + MainActivity.return_ride_later_month + "/" + MainActivity.return_ride_later_year);
                        intent.putExtra("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + String.format("%02d", MainActivity.return_ride_later_minute) + " " + (MainActivity.return_ride_later_hour < 12 ? "AM" : "PM"));
                        Log.d("SelectedReturnTime", MainActivity.return_ride_later_hour + ":" + MainActivity.min + " " + MainActivity.timeSet);
                        intent.putExtra("DISTANCE", MainActivity.roundtripDistanceMust);
                        intent.putExtra("DURATION", MainActivity.roundtripDurationMust);
                        intent.putExtra("address", MainActivity.pickupAddress);
                        intent.putExtra("street", MainActivity.street);
                        intent.putExtra("city", MainActivity.locality);
                        intent.putExtra("state", MainActivity.state);
                        intent.putExtra("latitude", MainActivity.pickupLatlng.latitude);
                        intent.putExtra("longitude", MainActivity.pickupLatlng.longitude);
                        intent.putExtra("zipCode", MainActivity.postalCode);
                        intent.putExtra("DROPaddress", MainActivity.destinationAddress);
                        intent.putExtra("DROPstreet", MainActivity.dropStreet);
                        intent.putExtra("DROPcity", MainActivity.droplocality);
                        intent.putExtra("DROPstate", MainActivity.dropState);
                        intent.putExtra("DROPlatitude", MainActivity.dropLatlng.latitude);
                        intent.putExtra("DROPlongitude", MainActivity.dropLatlng.longitude);
                        intent.putExtra("DROPzipCode", MainActivity.droppostalCode);
                        // Selected hours or days as text, for example "4" after choosing four
                        // hours.
                        intent.putExtra("approximatedata", spinner.getSelectedItem() + "");

                        intent.putExtra("StopPointOne", MainActivity.outstationRoundTripStopPointsOne);
                        intent.putExtra("StopPointTwo", MainActivity.outstationRoundTripStopPointsTwo);
                        intent.putExtra("StopPointThree", MainActivity.outstationRoundTripStopPointsThree);

                        Log.d("StopOnePassed", MainActivity.outstationRoundTripStopPointsOne);
                        Log.d("StopTwoPassed", MainActivity.outstationRoundTripStopPointsTwo);
                        Log.d("StopthreePassed", MainActivity.outstationRoundTripStopPointsThree);
                        getContext().startActivity(intent);

                        // This dialog already closed at the end of the Set handler, so this call
                        // does nothing.
                        dismiss();
                    }




                }
            });


        } catch (Exception e) {
            // Only errors raised while building and showing the first popup reach this catch.
            e.printStackTrace();
        }

    }
    /**
     * Darkens everything behind a popup that is already showing. It fetches the popup's top window
     * view and its window layout parameters, adds FLAG_DIM_BEHIND with a dim of 0.3 on the 0
     * (none) to 1 (black) scale, and hands them back to the window manager. Called before the
     * popup is shown, the root has no window parameters and the cast or the update fails.
     */
    public static void dimBehind(PopupWindow popupWindow) {
        // getRootView climbs from the popup's content to the view actually added to the window,
        // which can be a container the popup wraps around the content.
        View container = popupWindow.getContentView().getRootView();
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // For a view added directly to a window these parameters are WindowManager.LayoutParams,
        // which is why the cast holds only for the root.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
        // OR keeps the popup's existing flags and adds the dim flag to them.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        // updateViewLayout applies the changed parameters to the root already in the window; given
        // a view the manager does not hold, it throws.
        wm.updateViewLayout(container, p);
    }





}
