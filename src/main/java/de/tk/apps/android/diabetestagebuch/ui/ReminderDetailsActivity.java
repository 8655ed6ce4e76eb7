/*
 * Loads every stored reminder, selects the matching one or appends a fresh one, and shows its
 * time, weekday switches and label. Switch changes and time-picker results are written straight
 * into that shared Reminder object, while the label is copied back only on leaving. Back or up
 * saves the whole list and schedules the reminder's alarm. Delete removes the reminder, saves, and
 * cancels the pending intent keyed by its hour. The bus subscription lasts only from onResume to
 * onPause, so onTimeSetEvent cannot run while the screen is paused.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.TimeSetEvent;
import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.receiver.AlarmReceiver;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Edits the reminder whose id (its hour field) comes in the ID extra, or a new one without it.
 * Leaving with back or up saves the reminder and sets its alarm; delete removes both.
 */
public class ReminderDetailsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.time_text) TextView mTimeTextView;
    @BindView(R.id.monday_switch) SwitchCompat mMondaySwitch;
    @BindView(R.id.tuesday_switch) SwitchCompat mTuesdaySwitch;
    @BindView(R.id.wednesday_switch) SwitchCompat mWednesdaySwitch;
    @BindView(R.id.thursday_switch) SwitchCompat mThursdaySwitch;
    @BindView(R.id.friday_switch) SwitchCompat mFridaySwitch;
    @BindView(R.id.saturday_switch) SwitchCompat mSaturdaySwitch;
    @BindView(R.id.sunday_switch) SwitchCompat mSundaySwitch;
    @BindView(R.id.reminder_message) EditText mMessageEditText;
    @BindView(R.id.delete_container) View mDeleteContainer;

    /**
     * Every stored reminder. The list is always saved whole, so edits to reminder reach storage
     * through it.
     */
    private ArrayList<Reminder> reminders;
    /**
     * An element of reminders, edited in place. As onCreate and onTimeSetEvent assign them, hour
     * is the id, minute holds the hour of day and interval holds the minute.
     */
    private Reminder reminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_details);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reminders = AppPreferences.getReminders(this);
        // A missing extra gives 0, so a new reminder is created unless a stored one has hour 0.
        int id = getIntent().getIntExtra("de.tk.apps.android.diabetestagebuch.extra.ID", 0);
        // There is no break, so if ids repeat, the last match wins.
        for (Reminder r : reminders) {
            if (r.hour == id) {
                reminder = r;
            }
        }
        if (reminder == null) {
            // New reminder: the next free id (never 0, which SchedulingService ignores), the
            // current time and every day stored as switched off.
            reminder = new Reminder();
            reminder.hour = 1;
            // Takes one above the largest id in use: ids 1, 2 and 5 give 6, and an empty list
            // keeps 1.
            for (Reminder r : reminders) {
                reminder.hour = Math.max(reminder.hour, r.hour + 1);
            }
            DateTime now = new DateTime();
            // At 14:30 this stores minute 14 and interval 30, matching how the rest of this
            // activity reads those fields.
            reminder.minute = now.getHourOfDay();
            reminder.interval = now.getMinuteOfHour();
            // Fills all seven days, so the setChecked calls below, which unbox each stored value,
            // find every key.
            for (int day = DateTimeConstants.MONDAY; day <= DateTimeConstants.SUNDAY; day++) {
                reminder.weekdays.put(day, false);
            }
            // Appended now, so the next save on back or up stores it along with the others.
            reminders.add(reminder);
            // A reminder that was never saved has nothing to delete, so the delete row is hidden.
            mDeleteContainer.setVisibility(View.GONE);
        }

        showTime();
        // These calls may fire the bound check listeners, which only write the same value back
        // into weekdays.
        mMondaySwitch.setChecked(reminder.weekdays.get(DateTimeConstants.MONDAY));
        mTuesdaySwitch.setChecked(reminder.weekdays.get(DateTimeConstants.TUESDAY));
        mWednesdaySwitch.setChecked(reminder.weekdays.get(DateTimeConstants.WEDNESDAY));
        mThursdaySwitch.setChecked(reminder.weekdays.get(DateTimeConstants.THURSDAY));
        mFridaySwitch.setChecked(reminder.weekdays.get(DateTimeConstants.FRIDAY));
        mSaturdaySwitch.setChecked(reminder.weekdays.get(DateTimeConstants.SATURDAY));
        mSundaySwitch.setChecked(reminder.weekdays.get(DateTimeConstants.SUNDAY));
        mMessageEditText.setText(reminder.label);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so onTimeSetEvent runs only while this screen is in
        // front; onPause undoes it.
        Application.getInstance().getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Application.getInstance().getBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The label is read from the field only here, so it is stored only when leaving by back or
        // up.
        reminder.label = mMessageEditText.getText().toString();
        // Saves the list before scheduling, so the new or edited reminder is stored together with
        // all the others.
        AppPreferences.saveReminders(this, reminders);
        AlarmReceiver.scheduleReminder(this, reminder);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same save path as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onTimeSetEvent(TimeSetEvent event) {
        // Uses the same fields as onCreate: the picked hour goes into minute and the picked minute
        // into interval.
        reminder.minute = event.hourOfDay;
        reminder.interval = event.minute;
        showTime();
    }

    @OnClick(R.id.time)
    void onTimeClick() {
        Bundle args = new Bundle();
        // Passes today's date at the reminder's clock time, in milliseconds, under arg_millis.
        args.putLong("arg_millis", new DateTime().withTime(reminder.minute, reminder.interval, 0, 0).getMillis());
        DialogFragment timePicker = new TimePickerFragment();
        timePicker.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), timePicker, "time_picker");
    }

    @OnClick(R.id.delete)
    void onDeleteClick() {
        reminders.remove(reminder);
        // Saved first; the alarm's pending intent is then looked up by the reminder's hour, which
        // is its id.
        AppPreferences.saveReminders(this, reminders);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(AlarmReceiver.createPendingIntent(this, reminder.hour));
        // Calls finish rather than onBackPressed, so the removed reminder is not saved and
        // scheduled again.
        finish();
    }

    /**
     * Each switch writes its day straight into the reminder; nothing reaches storage until back or
     * up.
     */
    @OnCheckedChanged(R.id.monday_switch)
    void onMondayCheckedChanged(boolean checked) {
        reminder.weekdays.put(DateTimeConstants.MONDAY, checked);
    }

    @OnCheckedChanged(R.id.tuesday_switch)
    void onTuesdayCheckedChanged(boolean checked) {
        reminder.weekdays.put(DateTimeConstants.TUESDAY, checked);
    }

    @OnCheckedChanged(R.id.wednesday_switch)
    void onWednesdayCheckedChanged(boolean checked) {
        reminder.weekdays.put(DateTimeConstants.WEDNESDAY, checked);
    }

    @OnCheckedChanged(R.id.thursday_switch)
    void onThursdayCheckedChanged(boolean checked) {
        reminder.weekdays.put(DateTimeConstants.THURSDAY, checked);
    }

    @OnCheckedChanged(R.id.friday_switch)
    void onFridayCheckedChanged(boolean checked) {
        reminder.weekdays.put(DateTimeConstants.FRIDAY, checked);
    }

    @OnCheckedChanged(R.id.saturday_switch)
    void onSaturdayCheckedChanged(boolean checked) {
        reminder.weekdays.put(DateTimeConstants.SATURDAY, checked);
    }

    @OnCheckedChanged(R.id.sunday_switch)
    void onSundayCheckedChanged(boolean checked) {
        reminder.weekdays.put(DateTimeConstants.SUNDAY, checked);
    }

    /**
     * Formats today's date set to the hour (minute field) and minute (interval field), with
     * seconds and millis at 0.
     */
    private void showTime() {
        mTimeTextView.setText(DateFormats.formatTime(new DateTime().withTime(reminder.minute, reminder.interval, 0, 0)));
    }
}
