/*
 * Opens a 24-hour TimePickerDialog preset from arg_millis, or from the current time when no
 * arguments are set, and posts the chosen hour and minute to the application bus as a
 * TimeSetEvent.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.events.TimeSetEvent;

import java.util.Calendar;

/**
 * A 24-hour time picker that posts the selected time to the event bus.
 */
public final class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar instance = Calendar.getInstance();
        Bundle arguments = getArguments();

        if (arguments != null) {
            // A missing arg_millis key reads as 0, which sets the calendar to the epoch instant in
            // the default time zone.
            final long millis = arguments.getLong("arg_millis");
            instance.setTimeInMillis(millis);
        }

        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // No event is posted when the callback arrives for a picker that is not on screen.
        if (timePicker.isShown()) {
            Application.getInstance().getBus().post(new TimeSetEvent(hourOfDay, minute));
        }
    }
}
