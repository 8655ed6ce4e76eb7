/*
 * Hosts the data-entry fragment and writes bus events straight into that fragment's fields and
 * views: picked dates and times, the user's glucose unit and reset requests. The activity
 * registers on the bus in onResume and unregisters in onPause, so events posted while it is paused
 * never reach these handlers. A boolean intent extra switches on a detached mode. In that mode no
 * navigation item is marked, the toolbar shows a close icon and the home button finishes the
 * activity.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.TimeSetEvent;
import de.tk.apps.android.diabetestagebuch.events.DateSetEvent;
import de.tk.apps.android.diabetestagebuch.event.ResetClickedEvent;
import de.tk.apps.android.diabetestagebuch.event.UserDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.ui.validation.MgInputValidator;
import de.tk.apps.android.diabetestagebuch.ui.validation.MmolInputValidator;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * A view to input new glucose measurement data.
 */
public class DataInputActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_input);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.getInstance().getBus().register(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Application.getInstance().getBus().unregister(this);
    }   
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In detached mode home closes this screen instead of taking the base activity's path;
        // without the extra the flag defaults to false.
        boolean detachedMode = getIntent().getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false);
        if (detachedMode && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected final int getNavigationItemId() {
        boolean detachedMode = getIntent().getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false);
        // In detached mode -1 is returned in place of a navigation item id.
        return detachedMode ? (-1) : R.id.navigation_data_input;
    }

    @Subscribe
    public void onDateSetEvent(DateSetEvent event) {
        int year = event.year;
        int monthOfYear = event.month;
        int dayOfMonth = event.day;
        DataInputFragment fragment = (DataInputFragment) getFragmentManager().findFragmentById(R.id.data_input_fragment);
        // The date is stored as the epoch millis of midnight on the picked day in the default time
        // zone; the time of day is kept separately in fragment.time.
        fragment.date = new org.joda.time.DateTime(year, monthOfYear, dayOfMonth, 0, 0).getMillis();
        fragment.mDateEditText.setText(DateFormats.formatDate(fragment.date));
    }
    
    @Subscribe
    public void onTimeSetEvent(TimeSetEvent event) {
        int hour = event.hourOfDay;
        int minute = event.minute;
        DataInputFragment fragment = (DataInputFragment) getFragmentManager().findFragmentById(R.id.data_input_fragment);
        // Only hour and minute come from the event. Year, month and day are taken from
        // fragment.now and seconds are zeroed, so picking 14 and 5 stores 14:05:00 on now's day,
        // whatever date was picked.
        fragment.time = new org.joda.time.DateTime(fragment.now.getYear(), fragment.now.getMonthOfYear(), fragment.now.getDayOfMonth(), hour, minute, 0).getMillis();
        fragment.mTimeEditText.setText(DateFormats.formatTime(fragment.time));
    }
    
    @Subscribe
    public void onUserDataLoadedEvent(UserDataLoadedEvent event) {
        DataInputFragment fragment = (DataInputFragment) getFragmentManager().findFragmentById(R.id.data_input_fragment);
        fragment.userData = AppPreferences.getUserData(fragment.getActivity());
        // The old validator is detached first so that, after the swap, only the one matching the
        // current unit watches the field.
        fragment.mAmountEditText.removeTextChangedListener(fragment.amountTextWatcher);
        if (fragment.userData.isMmolPerLiterAsDefault()) {
            fragment.mAmountEditText.setHint(R.string.glucose_input_hint_mmol);
            String errorMessage = fragment.getString(R.string.glucose_input_error_mmol);
            fragment.amountTextWatcher = new MmolInputValidator(fragment.mAmountEditText, fragment.mGlucoseInputLayout, errorMessage);
            fragment.mUnitTextView.setText(R.string.glucose_unit_mmol);
        }
        else {
            fragment.mAmountEditText.setHint(R.string.glucose_input_hint_mg);
            String errorMessage = fragment.getString(R.string.glucose_input_error_mg);
            fragment.amountTextWatcher = new MgInputValidator(fragment.mAmountEditText, fragment.mGlucoseInputLayout, errorMessage);
            fragment.mUnitTextView.setText(R.string.glucose_unit_mg);
        }
        fragment.mAmountEditText.addTextChangedListener(fragment.amountTextWatcher);
        // Runs the new validator once on the text already in the field, so a value typed before
        // the unit was known is checked against the new unit at once.
        fragment.amountTextWatcher.afterTextChanged(fragment.mAmountEditText.getText());
    }

    @Subscribe
    public void onResetClickedEvent(ResetClickedEvent event) {
        // Relaunches this activity in place of the current one, which resets the form; the new
        // intent carries no extras, so detached mode is not passed on.
        ViewUtils.startActivityAndFinish(this, new Intent(this, getClass()));
    }
    
    @Override
    final void setupToolbar() {
        super.setupToolbar();
        boolean detachedMode = getIntent().getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false);
        if (detachedMode) {
            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar can return null, hence the check before changing the home icon.
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp);
                actionBar.setDisplayHomeAsUpEnabled(true);               
            }
        }
    }

}
