/*
 * Dashboard screen whose bus subscriber methods push picker results, loaded data and errors into
 * the DashboardFragment found under R.id.dashboard_fragment. They write the fragment's package
 * fields and call its plot methods directly. onCreate asks the repository to load data and then
 * registers with the bus. The user data and measurement loaded events can arrive in either order,
 * and they coordinate through the fragment's shared userDataLoaded, measurementsLoaded and
 * animated flags.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.os.Bundle;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.ErrorEvent;
import de.tk.apps.android.diabetestagebuch.event.GlucoseMeasurementDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.events.TimeSetEvent;
import de.tk.apps.android.diabetestagebuch.events.DateSetEvent;
import de.tk.apps.android.diabetestagebuch.event.UserDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.ui.validation.MgInputValidator;
import de.tk.apps.android.diabetestagebuch.ui.validation.MmolInputValidator;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;

public class DashboardActivity extends ConnectivityAwareActivity {

    @Override
    protected final int getNavigationItemId() {
        return R.id.navigation_dashboard;
    }

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Application.getInstance().getRepository().loadData();
        Application.getInstance().getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the getBus().register(this) call in onCreate on the same receiver; keep the
        // two calls in matching lifecycle methods.
        Application.getInstance().getBus().unregister(this);
    }

    //endregion

    //region Events

    @com.squareup.otto.Subscribe
    public void onDateSetEvent(DateSetEvent event) {
        DashboardFragment fragment = (DashboardFragment) getFragmentManager().findFragmentById(R.id.dashboard_fragment);
        int year = event.year;
        int month = event.month;
        int day = event.day;
        org.joda.time.DateTime date = new org.joda.time.DateTime(year, month, day, 0, 0);
        // The date is stored as midnight of the picked day, because the time of day is kept apart
        // in inputTimeMillis by the time handler.
        fragment.inputDateMillis = date.getMillis();
        fragment.mDateEditText.setText(DateFormats.formatDate(fragment.inputDateMillis));
    }

    @com.squareup.otto.Subscribe
    public void onTimeSetEvent(TimeSetEvent event) {
        int hour = event.hourOfDay;
        int minute = event.minute;
        DashboardFragment fragment = (DashboardFragment) getFragmentManager().findFragmentById(R.id.dashboard_fragment);
        // Year, month and day come from fragment.today; only the hour and minute come from the
        // event.
        org.joda.time.DateTime dateTime = new org.joda.time.DateTime(fragment.today.getYear(), fragment.today.getMonthOfYear(), fragment.today.getDayOfMonth(), hour, minute);
        fragment.inputTimeMillis = dateTime.getMillis();
        fragment.mTimeEditText.setText(DateFormats.formatTime(fragment.inputTimeMillis));
    }

    @com.squareup.otto.Subscribe
    public void onUserDataLoadedEvent(UserDataLoadedEvent event) {
        DashboardFragment fragment = (DashboardFragment) getFragmentManager().findFragmentById(R.id.dashboard_fragment);
        // User data is read again from AppPreferences rather than taken from the event.
        fragment.userData = AppPreferences.getUserData(fragment.getActivity());
        fragment.userDataLoaded = true;
        // While animated is set, the rebuild is skipped, and animated clears only once the other
        // load is flagged too. Example: user data first leaves animated true because
        // measurementsLoaded is false; measurements next set it false. Later events then take the
        // else branch and rebuild.
        if (fragment.animated) {
            fragment.animated = !fragment.measurementsLoaded;
        } else {
            // Unlike the measurement handler, this path does not call updateDateNavigation.
            fragment.groupMeasurementsByDay();
            fragment.buildDaySeries();
            fragment.resetPlotRange();
        }
        // change input hint, error text and unit
        fragment.mAmountEditText.removeTextChangedListener(fragment.amountValidator);
        if (fragment.userData.isMmolPerLiterAsDefault()) {
            fragment.mAmountEditText.setHint(R.string.glucose_input_hint_mmol);
            String errorText = fragment.getString(R.string.glucose_input_error_mmol);
            fragment.amountValidator = new MmolInputValidator(fragment.mAmountEditText, fragment.mGlucoseInputLayout, errorText);
            fragment.mUnitTextView.setText(R.string.glucose_unit_mmol);
        } else {
            fragment.mAmountEditText.setHint(R.string.glucose_input_hint_mg);
            String errorText = fragment.getString(R.string.glucose_input_error_mg);
            fragment.amountValidator = new MgInputValidator(fragment.mAmountEditText, fragment.mGlucoseInputLayout, errorText);
            fragment.mUnitTextView.setText(R.string.glucose_unit_mg);
        }
        fragment.mAmountEditText.addTextChangedListener(fragment.amountValidator);
        // Runs the new validator once on the text already typed, so the error shown matches the
        // unit now in force.
        fragment.amountValidator.afterTextChanged(fragment.mAmountEditText.getText());
    }

    @com.squareup.otto.Subscribe
    public void onGlucoseMeasurementDataLoadedEvent(GlucoseMeasurementDataLoadedEvent event) {
        DashboardFragment fragment = (DashboardFragment) getFragmentManager().findFragmentById(R.id.dashboard_fragment);
        fragment.measurementsLoaded = true;
        if (fragment.animated) {
            // Same as the user data handler: animated clears only when both loads are flagged.
            fragment.animated = !fragment.userDataLoaded;
        } else {
            fragment.groupMeasurementsByDay();
            fragment.buildDaySeries();
            fragment.updateDateNavigation();
            fragment.resetPlotRange();
        }
    }

    @com.squareup.otto.Subscribe
    public void onErrorEvent(ErrorEvent event) {
        // Network errors get no snackbar from this handler.
        if (!event.isNetworkError()) {
            showSnackbar(R.string.request_refresh_error);
        }
        DashboardFragment fragment = (DashboardFragment) getFragmentManager().findFragmentById(R.id.dashboard_fragment);
        // Clearing animated makes the next loaded event rebuild the plot at once instead of
        // waiting for the other load.
        fragment.animated = false;
    }

    //endregion
}
