/*
 * Builds the app's DateTimeDialog starting from today and listens to both of its pickers.
 * keepChoice copies their state into shared static fields when the dialog is created and again on
 * every date or time change, so the latest values are there without a confirm step. DatePicker
 * months are zero based and are stored plus one, and the Calendar gets them back minus one.
 */
package com.dortevo.sundrivers.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.dortevo.sundrivers.Activities.MainActivity;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.DateTimeDialog;

import java.util.Calendar;

/**
 * Shows the pickup date/time dialog and keeps its pickers' choice, when it opens and on every
 * change, where the dialog reads it: MainActivity's ride_later_* fields (month 1 to 12, hour 0 to
 * 23), min and timeSet, selectedPickUpDate as d/M/yyyy and pickUpHourandMinute.
 */
public class DateTimeDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public static String selectedPickUpDate = "";
    public static Calendar pickUpHourandMinute = Calendar.getInstance();
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        DateTimeDialog dialog = new DateTimeDialog(getActivity(), getTheme());
        // Calendar.MONTH is zero based, as DatePicker expects, so no adjustment is made here.
        dialog.setDateListener(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), this, getTheme());
        dialog.setTimeListener(this, getTheme());
        // The pickers are looked up after the listeners are set and before keepChoice, which reads
        // them.
        datePicker = dialog.findViewById(R.id.date_picker);
        timePicker = dialog.findViewById(R.id.time_picker);
        keepChoice();
        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        keepChoice();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        keepChoice();
    }

    private void keepChoice() {
        MainActivity.ride_later_year = datePicker.getYear();
        // DatePicker months run 0 to 11, so adding one gives 1 to 12; March, index 2, is stored as
        // 3.
        MainActivity.ride_later_month = datePicker.getMonth() + 1;
        MainActivity.ride_later_day = datePicker.getDayOfMonth();
        MainActivity.ride_later_hour = timePicker.getCurrentHour();
        MainActivity.ride_later_minute = timePicker.getCurrentMinute();
        // Pads a single-digit minute, so 5 becomes "05" while 15 stays "15".
        MainActivity.min = (MainActivity.ride_later_minute < 10 ? "0" : "") + MainActivity.ride_later_minute;
        // The hour stays in 24-hour form; 12 and above count as PM, so 18 gives PM while
        // ride_later_hour stays 18.
        MainActivity.timeSet = MainActivity.ride_later_hour < 12 ? "AM" : "PM";
        selectedPickUpDate = MainActivity.ride_later_day + "/" + MainActivity.ride_later_month + "/" + MainActivity.ride_later_year;
        // A new Calendar is made on each change, so code holding the previous one does not see it
        // change.
        pickUpHourandMinute = Calendar.getInstance();
        pickUpHourandMinute.set(MainActivity.ride_later_year, MainActivity.ride_later_month - 1, MainActivity.ride_later_day,
                MainActivity.ride_later_hour, MainActivity.ride_later_minute, 0);
        // Seconds and milliseconds are zeroed, so the instant is exactly the chosen minute.
        pickUpHourandMinute.set(Calendar.MILLISECOND, 0);
    }
}
