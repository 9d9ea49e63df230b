/*
 * First half of a two-step pick: onDateSet writes the chosen year, month and day straight into the
 * shared calendar, then opens a time dialog whose TimePickerListener finishes the job through this
 * object's fields.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    final RecordsFragment fragment;
    final Calendar calendar;
    final TextView timeView;

    DatePickerListener(
            RecordsFragment fragment,
            Calendar calendar,
            TextView timeView) {
        this.fragment = fragment;
        this.calendar = calendar;
        this.timeView = timeView;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // store the values selected into a Calendar instance
        this.calendar.set(year, month, day);
        // The time dialog opens on the calendar's current hour and minute; the final true selects
        // 24-hour mode.
        new TimePickerDialog(fragment.getActivity(),
                new TimePickerListener(this),
                this.calendar.get(Calendar.HOUR_OF_DAY),
                this.calendar.get(Calendar.MINUTE), true).show();
    }

}
