/*
 * Second half of the date-then-time pick: onTimeSet writes the chosen hour and minute into the
 * DatePickerListener's calendar, keeping the date set earlier, then shows the full value in that
 * listener's view with the fragment's format.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Calendar;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    final DatePickerListener datePickerListener;

    TimePickerListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        datePickerListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        datePickerListener.calendar.set(Calendar.MINUTE, minute);
        this.datePickerListener.timeView.setText(
                datePickerListener.fragment.dateFormat.format(
                        datePickerListener.calendar.getTime()));
        Log.v(RecordsFragment.LOG_TAG,
                "The choosen one " +
                        datePickerListener.calendar.getTime());
    }
}
