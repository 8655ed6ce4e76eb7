/*
 * Shows a DatePickerDialog preset from the arguments and limited to dates between a minimum and
 * today. When a date is picked it posts a DateSetEvent carrying the requesting view's id and the
 * chosen date. The view id travels from the arguments through the picker's tag to the event.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.events.DateSetEvent;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = DatePickerFragment.class.getSimpleName();


    private int viewId;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();

        // With no arguments the picker opens on today's date, with a minimum of 0 millis and a
        // view id of 0.
        long minDate = 0L;
        Bundle args = getArguments();
        if (args != null) {
            viewId = args.getInt("arg_view_id");
            calendar.setTimeInMillis(args.getLong("arg_millis"));
            minDate = args.getLong("arg_min_date");
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setTag(viewId);
        datePicker.setMinDate(minDate);
        // Sets the maximum to the current moment, so future dates cannot be picked.
        datePicker.setMaxDate(new org.joda.time.DateTime().getMillis());

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // The event is posted only while the picker view is on screen.
        if (datePicker.isShown()) {
            // The tag was stored as an Integer and is read back through its string form.
            int id = Integer.parseInt(datePicker.getTag().toString());
            // Calendar months are 0-based, so the event gets 1 to 12. For example, March arrives
            // as 2 and is posted as 3.
            DateSetEvent event = new DateSetEvent(id, year, monthOfYear + 1, dayOfMonth);
            Application.getInstance().getBus().post(event);
        }
    }
}
