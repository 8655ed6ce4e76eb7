/*
 * Form for exporting a month range protected by a password. The fragment holds fromDate, toDate,
 * participantPassword and the current dialog, which DataExportActivity reads and writes from its
 * bus handlers. The date fields open a MonthYearPickerFragment, and the button opens
 * DataExportDialogFragment. Every dialog change goes through showDialog and dismissDialog, which
 * act at once when the fragment is resumed and otherwise queue the change for onResume. Picked
 * dates survive recreation through the saved-state bundle.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

public class DataExportFragment extends Fragment {

    @BindView(R.id.from)
    EditText mFromEditText;
    @BindView(R.id.to)
    EditText mToEditText;
    @BindView(R.id.data_export_password)
    EditText mDataExportPasswordEditText;
    @BindView(R.id.button)
    Button mButton;

    /*package*/ DialogFragment dialog;

    /*package*/ org.joda.time.DateTime fromDate, toDate;
    /*package*/ String participantPassword;

    /**
     * isResumed follows onResume and onPause; the two flags record a pending show or dismiss.
     */
    private boolean showDialogOnResume, dismissDialogOnResume, isResumed;
    /**
     * First day of the current month at midnight, set by initDates and used as the picker's
     * fallback and minimum base.
     */
    private org.joda.time.DateTime defaultDate;

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dates are set before any view exists, so onViewCreated can use them as hints.
        initDates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_export, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hints
        mFromEditText.setHint(DateFormats.formatMonthYear(fromDate));
        mToEditText.setHint(DateFormats.formatMonthYear(toDate));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Zero means nothing was saved: getLong defaults to 0, and onSaveInstanceState writes only
        // when a field has text.
        long fromMillis = 0L, toMillis = 0L;
        if (savedInstanceState != null) {
            fromMillis = savedInstanceState.getLong("arg_from_millis");
            toMillis = savedInstanceState.getLong("arg_to_millis");
            participantPassword = savedInstanceState.getString("arg_participant_password");
        }
        // dates
        if (fromMillis > 0L) {
            fromDate = new org.joda.time.DateTime(fromMillis);
            setDateText(mFromEditText, fromDate);
        }
        if (toMillis > 0L) {
            toDate = new org.joda.time.DateTime(toMillis);
            setDateText(mToEditText, toDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs any show or dismiss that was queued while paused. Each of showDialog and
        // dismissDialog clears the other flag, so only the latest request is pending.
        isResumed = true;
        // The two flags are never both set, because each method clears the other one.
        if (showDialogOnResume) {
            showDialog();
        } else if (dismissDialogOnResume) {
            dismissDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty field means no month was picked and only the hint is showing, so nothing is
        // saved and a restore keeps the initDates values.
        if (!TextUtils.isEmpty(mFromEditText.getText())) {
            outState.putLong("arg_from_millis", fromDate.getMillis());
        }
        if (!TextUtils.isEmpty(mToEditText.getText())) {
            outState.putLong("arg_to_millis", toDate.getMillis());
        }
    }

    //endregion

    //region Actions

    @OnClick(R.id.forgot_password)
    void onForgotPasswordClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Urls.FORGOT_CREDENTIALS_URL);
        // Checked first because startActivity with no matching handler throws
        // ActivityNotFoundException.
        boolean canResolveIntent = DeviceUtils.canResolveIntent(getActivity(), intent);
        if (canResolveIntent) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.no_browser_available, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.from, R.id.to})
    void onDateClick(View view) {
        int viewId = view.getId();
        // args
        Bundle args = new Bundle();
        // The view id goes along with the picker. The activity's DateSetEvent handler switches on
        // an id with these same values to decide which bound to set.
        args.putInt("arg_view_id", viewId);
        // date
        long millis;
        switch (viewId) {
            case R.id.from:
                millis = fromDate.getMillis();
                break;
            case R.id.to:
                millis = toDate.getMillis();
                break;
            default:
                millis = defaultDate.getMillis();
        }
        args.putLong("arg_millis", millis);
        // min date
        org.joda.time.DateTime minDate = defaultDate.minusYears(10);
        args.putLong("arg_min_date", minDate.getMillis());
        // show date picker dialog
        DialogFragment dialog = new MonthYearPickerFragment();
        dialog.setArguments(args);
        // Placed under DatePickerFragment.TAG, apart from the dialog tag, so it bypasses the
        // showDialog deferral and leaves the dialog field untouched.
        ViewUtils.replaceFragmentByTag(getFragmentManager(), dialog, DatePickerFragment.TAG);
    }

    @OnClick(R.id.info)
    void onInfoClick() {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.info);
        args.putInt("arg_message_id", R.string.data_export_info_msg);
        args.putInt("arg_positive_button_id", android.R.string.ok);
        dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        showDialog();
    }

    @OnClick(R.id.button)
    void onButtonClick() {
        ViewUtils.hideSoftKeyboard(getActivity(), mDataExportPasswordEditText);
        boolean networkConnected = DeviceUtils.isNetworkConnected(getActivity());
        if (networkConnected) {
            // false means the dialog opens without an error on this first attempt.
            showPasswordDialog(false);
        } else {
            Toast.makeText(getActivity(), R.string.mail_can_not_be_sent, Toast.LENGTH_LONG).show();
        }
    }

    @OnTextChanged(R.id.data_export_password)
    void onPasswordTextChanged(Editable text) {
        boolean enable = !TextUtils.isEmpty(text);
        // The export button is enabled only while the export password field is non-empty.
        mButton.setEnabled(enable);
    }

    //endregion

    //region Internals

    /*package*/ final void showPasswordDialog(boolean invalid) {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.data_export_dialog_title);
        // Prefilled with the stored participant password, which is null until Done has been
        // pressed.
        args.putString("arg_password", participantPassword);
        args.putBoolean("arg_is_error", invalid);
        dialog = new DataExportDialogFragment();
        dialog.setArguments(args);
        showDialog();
    }

    /*package*/ final void initDates() {
        org.joda.time.DateTime today = new org.joda.time.DateTime();
        // For example, any moment in a month becomes day 1 of that month at 00:00.
        defaultDate = today.withDayOfMonth(1).withTimeAtStartOfDay();
        // set dates
        fromDate = defaultDate;
        toDate = defaultDate;
    }

    /*package*/ final void showDialog() {
        // The fragment transaction runs only while resumed; otherwise the flag defers it to
        // onResume.
        if (isResumed) {
            ViewUtils.replaceFragmentByTag(getFragmentManager(), dialog, AlertDialogFragment.TAG);
        }
        showDialogOnResume = !isResumed;
        // A newer show cancels a dismiss that is still pending.
        dismissDialogOnResume = false;
    }

    /*package*/ final void dismissDialog() {
        // Removes whichever dialog is under AlertDialogFragment.TAG; when paused, this is deferred
        // the same way as showDialog.
        if (isResumed) {
            ViewUtils.removeFragmentByTag(getFragmentManager(), AlertDialogFragment.TAG);
        }
        dismissDialogOnResume = !isResumed;
        showDialogOnResume = false;
    }

    /*package*/ static void setDateText(EditText editText, org.joda.time.DateTime date) {
        // Shows month and year only, matching the first-of-month values in fromDate and toDate.
        editText.setText(DateFormats.formatMonthYear(date));
    }

    //endregion
}
