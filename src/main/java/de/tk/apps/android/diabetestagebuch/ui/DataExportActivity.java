/*
 * Data export screen that drives DataExportFragment through its package fields while registered on
 * the bus between onCreate and onDestroy. Month picks adjust the from and to range. Done in the
 * password dialog stores the password, posts ValidateParticipantPasswordEvent and shows a progress
 * dialog that cannot be cancelled. The validated event then posts a TimeRangeEvent and resets the
 * form. The failed event either reopens the password dialog with an error or removes the dialog
 * and shows a snackbar.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.os.Bundle;
import android.widget.Toast;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.DataExportCancelClickedEvent;
import de.tk.apps.android.diabetestagebuch.events.ParticipantPasswordFailedEvent;
import de.tk.apps.android.diabetestagebuch.events.DataExportDoneClickedEvent;
import de.tk.apps.android.diabetestagebuch.event.ParticipantPasswordValidatedEvent;
import de.tk.apps.android.diabetestagebuch.events.DateSetEvent;
import de.tk.apps.android.diabetestagebuch.events.ValidateParticipantPasswordEvent;
import de.tk.apps.android.diabetestagebuch.events.TimeRangeEvent;

import org.joda.time.Months;

public class DataExportActivity extends BaseActivity {

    @Override
    protected final int getNavigationItemId() {
        return R.id.navigation_data_export;
    }

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_export);
        Application.getInstance().getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getInstance().getBus().unregister(this);
    }

    //endregion

    //region Actions

    @com.squareup.otto.Subscribe
    public void onDateSetEvent(DateSetEvent event) {
        DataExportFragment fragment = (DataExportFragment) getFragmentManager().findFragmentById(R.id.data_export_fragment);
        // The event's id is the field that opened the picker. The day is always 1, so both bounds
        // fall on the first of a month.
        int viewId = event.id;
        int month = event.month;
        int year = event.year;
        // Both branches keep two rules: from is never after to, and Months.monthsBetween of the
        // pair is at most 5, which spans six calendar months counting both ends.
        switch (viewId) {
            case R.id.from:
                fragment.fromDate = new org.joda.time.DateTime(year, month, 1, 0, 0);
                DataExportFragment.setDateText(fragment.mFromEditText, fragment.fromDate);
                // Picking a from later than to drags to along with it.
                if (fragment.fromDate.isAfter(fragment.toDate)) {
                    fragment.toDate = fragment.fromDate;
                    DataExportFragment.setDateText(fragment.mToEditText, fragment.toDate);
                }
                // max 6 month interval
                int months = Months.monthsBetween(fragment.fromDate, fragment.toDate).getMonths();
                // The later bound moves and the one just picked stays. Example: from in month 1
                // and to in month 9 give months 8, so 3 is subtracted, to becomes month 6, and the
                // gap is now 5.
                if (months > 5) {
                    org.joda.time.DateTime toDate = fragment.toDate;
                    int monthsToSubtract = months - 5;
                    if (monthsToSubtract != 0) {
                        toDate = toDate.minusMonths(monthsToSubtract);
                    }
                    fragment.toDate = toDate;
                    DataExportFragment.setDateText(fragment.mToEditText, fragment.toDate);
                }
                break;
            case R.id.to:
                fragment.toDate = new org.joda.time.DateTime(year, month, 1, 0, 0);
                DataExportFragment.setDateText(fragment.mToEditText, fragment.toDate);
                // Mirror of the from case: a to earlier than from drags from back with it.
                if (fragment.toDate.isBefore(fragment.fromDate)) {
                    fragment.fromDate = fragment.toDate;
                    DataExportFragment.setDateText(fragment.mFromEditText, fragment.fromDate);
                }
                // max 6 month interval
                months = Months.monthsBetween(fragment.fromDate, fragment.toDate).getMonths();
                // Example: from in month 2 and to picked in month 11 give months 9, so 4 is added
                // and from becomes month 6.
                if (months > 5) {
                    org.joda.time.DateTime fromDate = fragment.fromDate;
                    int monthsToAdd = months - 5;
                    if (monthsToAdd != 0) {
                        fromDate = fromDate.plusMonths(monthsToAdd);
                    }
                    fragment.fromDate = fromDate;
                    DataExportFragment.setDateText(fragment.mFromEditText, fragment.fromDate);
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onDataExportCancelClickedEvent(DataExportCancelClickedEvent event) {
        DataExportFragment fragment = (DataExportFragment) getFragmentManager().findFragmentById(R.id.data_export_fragment);
        // Clearing the stored password makes the next password dialog open empty, since
        // showPasswordDialog prefills it from this field.
        fragment.participantPassword = null;
    }

    @com.squareup.otto.Subscribe
    public void onDataExportDoneClickedEvent(DataExportDoneClickedEvent event) {
        String password = event.password;
        DataExportFragment fragment = (DataExportFragment) getFragmentManager().findFragmentById(R.id.data_export_fragment);
        // Kept so that an invalid result can reopen the password dialog prefilled with what was
        // typed.
        fragment.participantPassword = password;
        Application.getInstance().getBus().post(new ValidateParticipantPasswordEvent(password));
        // show dialog
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.validation);
        args.putInt("arg_view_id", R.layout.dialog_progress);
        // Stored in fragment.dialog so that showDialog can defer showing it until the fragment is
        // resumed.
        fragment.dialog = new AlertDialogFragment();
        fragment.dialog.setArguments(args);
        // Not cancelable; it stays until a validated or failed event calls dismissDialog or
        // showPasswordDialog, which replace or remove it.
        fragment.dialog.setCancelable(false);
        fragment.showDialog();
    }

    @com.squareup.otto.Subscribe
    public void onParticipantPasswordValidatedEvent(ParticipantPasswordValidatedEvent event) {
        DataExportFragment fragment = (DataExportFragment) getFragmentManager().findFragmentById(R.id.data_export_fragment);
        Toast.makeText(fragment.getActivity(), R.string.mail_will_be_sent, Toast.LENGTH_SHORT).show();
        fragment.participantPassword = null;
        // post export event
        TimeRangeEvent timeRangeEvent = new TimeRangeEvent();
        // Both bounds are first-of-month midnights, set either here or by initDates, so endTime is
        // the start of the to month.
        timeRangeEvent.startTime = fragment.fromDate.getMillis();
        timeRangeEvent.endTime = fragment.toDate.getMillis();
        // The password is the export password field's text, not the participantPassword just
        // validated.
        timeRangeEvent.password = fragment.mDataExportPasswordEditText.getText().toString();
        Application.getInstance().getBus().post(timeRangeEvent);
        // close dialog
        fragment.dismissDialog();
        // reset
        fragment.initDates();
        fragment.mFromEditText.setText(null);
        fragment.mToEditText.setText(null);
        fragment.mDataExportPasswordEditText.setText(null);
    }

    @com.squareup.otto.Subscribe
    public void onParticipantPasswordFailedEvent(ParticipantPasswordFailedEvent event) {
        boolean invalid = event.invalid;
        DataExportFragment fragment = (DataExportFragment) getFragmentManager().findFragmentById(R.id.data_export_fragment);
        // An invalid password reopens the password dialog with an error, replacing the progress
        // dialog under the same tag. Any other failure removes the dialog and reports it in a
        // snackbar.
        if (invalid) {
            fragment.showPasswordDialog(true);
        } else {
            fragment.dismissDialog();
            showSnackbar(R.string.password_could_not_be_validated);
        }
    }

    //endregion
}
