package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import de.tk.apps.android.diabetestagebuch.util.DateFormats;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * Date picker dialog that lets the user choose month and year only.
 */
public final class MonthYearPickerFragment extends DatePickerFragment implements DatePicker.OnDateChangedListener {
    private DatePickerDialog datePickerDialog;
    private int viewId;

    /**
     * Opens on arg_millis or now, bounded below by arg_min_date and above by new DateTime().getMillis(); without
     * arguments the minimum is 0.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();

        long minDate = 0L;
        final Bundle args = getArguments();
        if (args != null) {
            viewId = args.getInt("arg_view_id");
            cal.setTimeInMillis(args.getLong("arg_millis"));
            minDate = args.getLong("arg_min_date");
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // A DatePickerDialog version with month and year selection only.
        datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // With this as listener, onDateChanged keeps the title in month-year form while scrolling.
        datePicker.init(year, month, day, this);

        // Make min. date configurable.
        datePicker.setTag(viewId);
        datePicker.setMinDate(minDate);
        datePicker.setMaxDate(new DateTime().getMillis());

        // The following lines are to prevent android from showing the day selection of DatePicker.
        if (DeviceUtils.isLollipopOrLater()) {
            // XML id of DatePickerSpinner's day number picker.
            final int id = Resources.getSystem().getIdentifier("day", "id", "android");

            // getIdentifier returns 0 when no such id exists; the day column then stays visible.
            if (id != 0) {
                final View dayPicker = datePicker.findViewById(id);

                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
        } else {
            try {
                // Older pickers keep the day column in a private field whose name varies, so both
                // names are tried.
                Field[] f = datePicker.getClass().getDeclaredFields();

                for (Field field : f) {
                    if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                        field.setAccessible(true);
                        Object dayPicker = field.get(datePicker);
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            } catch (IllegalAccessException e) {
                // Only logged; the dialog is still returned, possibly showing days.
                Log.d(TAG, e.getMessage());
            }
        }

        return datePickerDialog;
    }

    /**
     * Updates the dialog's title after a change in the date.
     *
     * @param view        The date picker
     * @param year        Selected year
     * @param monthOfYear Selected month
     * @param dayOfMonth  Selected day of month
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based: March arrives as 2 and is passed on as 3.
        DateTime dt = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
        datePickerDialog.setTitle(DateFormats.formatMonthYear(dt));
    }
}
