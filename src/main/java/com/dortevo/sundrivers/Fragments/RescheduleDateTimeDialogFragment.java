/*
 * Shows the date/time layout in a plain Dialog and writes nothing until the set button is tapped.
 * Cancel only dismisses, leaving earlier reschedule values as they were. Unlike the pickup dialog,
 * the hour is converted to 12-hour form before it is stored.
 */
package com.dortevo.sundrivers.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.dortevo.sundrivers.Activities.LastBookingforthisCustomer;
import com.dortevo.sundrivers.R;

/**
 * Lets the customer pick a new date and time for a booking; set keeps the choice in the booking
 * screen's reschedule_* fields, with the hour in 12-hour form.
 */
public class RescheduleDateTimeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setContentView(R.layout.date_time_picker_selection_dialog);
        final DatePicker datePicker = dialog.findViewById(R.id.date_picker);
        final TimePicker timePicker = dialog.findViewById(R.id.time_picker);
        dialog.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                LastBookingforthisCustomer.reschedule_ride_later_year = datePicker.getYear();
                // DatePicker months start at 0, so March, index 2, is stored as 3.
                LastBookingforthisCustomer.reschedule_ride_later_month = datePicker.getMonth() + 1;
                LastBookingforthisCustomer.reschedule_ride_later_day = datePicker.getDayOfMonth();
                // Converts to 12-hour form: 0 becomes 12, 13 becomes 1, 18 becomes 6, and 12 stays
                // 12.
                LastBookingforthisCustomer.reschedule_ride_later_hour = hour % 12 == 0 ? 12 : hour % 12;
                LastBookingforthisCustomer.reschedule_ride_later_minute = minute;
                // AM or PM is taken from the 24-hour value, since the stored hour no longer tells
                // morning from evening.
                LastBookingforthisCustomer.reschedule_timeSet = hour < 12 ? "AM" : "PM";
                // Pads to two digits, so minute 5 becomes "05".
                LastBookingforthisCustomer.reschedule_min = (minute < 10 ? "0" : "") + minute;
                dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
