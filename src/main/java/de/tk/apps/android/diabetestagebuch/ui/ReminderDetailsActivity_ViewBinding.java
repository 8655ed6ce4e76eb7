/*
 * Binds the reminder detail screen's views into the activity's fields and forwards events to its
 * handlers: seven weekday switches report their new checked state, and the time and delete views
 * report clicks. The constructor finds each view once by id in the given root view. It casts the
 * view to the field's type, and keeps its own reference to every view that got a listener. unbind
 * reverses all of this and may run only once. After it runs, the activity's bound fields are null,
 * so activity code must not touch them.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class ReminderDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the binding as already
     * released.
     */
    private ReminderDetailsActivity target;

    /**
     * Held only so unbind can remove the checked-change listener; the other six day fields follow
     * the same pattern.
     */
    private View mondaySwitchView;

    private View tuesdaySwitchView;

    private View wednesdaySwitchView;

    private View thursdaySwitchView;

    private View fridaySwitchView;

    private View saturdaySwitchView;

    private View sundaySwitchView;

    /**
     * The time and delete views have no field in the activity; these references exist only to
     * detach their click listeners in unbind.
     */
    private View timeView;

    private View deleteView;

    /**
     * Every required lookup fails at once if the layout lacks its id, using the quoted text in the
     * error. A layout change that drops one of these ids therefore breaks the screen at bind time,
     * not when the view is first used.
     */
    public ReminderDetailsActivity_ViewBinding(final ReminderDetailsActivity target, View view) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTimeTextView = Utils.findRequiredViewAsType(view, R.id.time_text, "field 'mTimeTextView'", TextView.class);
        // The switch is looked up a single time and used twice: it is cast to SwitchCompat for
        // mMondaySwitch and to CompoundButton to attach the listener. Tuesday through Sunday
        // repeat this exact sequence.
        View mondaySwitch = Utils.findRequiredView(view, R.id.monday_switch, "field 'mMondaySwitch' and method 'onMondayCheckedChanged'");
        target.mMondaySwitch = Utils.castView(mondaySwitch, R.id.monday_switch, "field 'mMondaySwitch'", SwitchCompat.class);
        this.mondaySwitchView = mondaySwitch;
        ((CompoundButton) mondaySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only the boolean is forwarded and the button argument is dropped. The listener
                // also fires when the activity itself calls setChecked, so the handler cannot tell
                // a user toggle from a programmatic one.
                target.onMondayCheckedChanged(checked);
            }
        });
        View tuesdaySwitch = Utils.findRequiredView(view, R.id.tuesday_switch, "field 'mTuesdaySwitch' and method 'onTuesdayCheckedChanged'");
        target.mTuesdaySwitch = Utils.castView(tuesdaySwitch, R.id.tuesday_switch, "field 'mTuesdaySwitch'", SwitchCompat.class);
        this.tuesdaySwitchView = tuesdaySwitch;
        ((CompoundButton) tuesdaySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                target.onTuesdayCheckedChanged(checked);
            }
        });
        View wednesdaySwitch = Utils.findRequiredView(view, R.id.wednesday_switch, "field 'mWednesdaySwitch' and method 'onWednesdayCheckedChanged'");
        target.mWednesdaySwitch = Utils.castView(wednesdaySwitch, R.id.wednesday_switch, "field 'mWednesdaySwitch'", SwitchCompat.class);
        this.wednesdaySwitchView = wednesdaySwitch;
        ((CompoundButton) wednesdaySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                target.onWednesdayCheckedChanged(checked);
            }
        });
        View thursdaySwitch = Utils.findRequiredView(view, R.id.thursday_switch, "field 'mThursdaySwitch' and method 'onThursdayCheckedChanged'");
        target.mThursdaySwitch = Utils.castView(thursdaySwitch, R.id.thursday_switch, "field 'mThursdaySwitch'", SwitchCompat.class);
        this.thursdaySwitchView = thursdaySwitch;
        ((CompoundButton) thursdaySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                target.onThursdayCheckedChanged(checked);
            }
        });
        View fridaySwitch = Utils.findRequiredView(view, R.id.friday_switch, "field 'mFridaySwitch' and method 'onFridayCheckedChanged'");
        target.mFridaySwitch = Utils.castView(fridaySwitch, R.id.friday_switch, "field 'mFridaySwitch'", SwitchCompat.class);
        this.fridaySwitchView = fridaySwitch;
        ((CompoundButton) fridaySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                target.onFridayCheckedChanged(checked);
            }
        });
        View saturdaySwitch = Utils.findRequiredView(view, R.id.saturday_switch, "field 'mSaturdaySwitch' and method 'onSaturdayCheckedChanged'");
        target.mSaturdaySwitch = Utils.castView(saturdaySwitch, R.id.saturday_switch, "field 'mSaturdaySwitch'", SwitchCompat.class);
        this.saturdaySwitchView = saturdaySwitch;
        ((CompoundButton) saturdaySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                target.onSaturdayCheckedChanged(checked);
            }
        });
        View sundaySwitch = Utils.findRequiredView(view, R.id.sunday_switch, "field 'mSundaySwitch' and method 'onSundayCheckedChanged'");
        target.mSundaySwitch = Utils.castView(sundaySwitch, R.id.sunday_switch, "field 'mSundaySwitch'", SwitchCompat.class);
        this.sundaySwitchView = sundaySwitch;
        ((CompoundButton) sundaySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                target.onSundayCheckedChanged(checked);
            }
        });
        // The message field and delete container get fields but no listeners; mDeleteContainer is
        // bound as a plain View with no type check.
        target.mMessageEditText = Utils.findRequiredViewAsType(view, R.id.reminder_message, "field 'mMessageEditText'", EditText.class);
        target.mDeleteContainer = Utils.findRequiredView(view, R.id.delete_container, "field 'mDeleteContainer'");
        // R.id.time is a separate view from time_text; only its click is bound, and the text is
        // shown through mTimeTextView.
        View timeButton = Utils.findRequiredView(view, R.id.time, "method 'onTimeClick'");
        this.timeView = timeButton;
        // The debouncing listener ignores a second click that arrives before the first has
        // finished dispatching, so a quick double tap calls onTimeClick once.
        timeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onTimeClick();
            }
        });
        View deleteButton = Utils.findRequiredView(view, R.id.delete, "method 'onDeleteClick'");
        this.deleteView = deleteButton;
        // Debounced the same way, so a double tap on delete reaches onDeleteClick a single time.
        deleteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onDeleteClick();
            }
        });
    }

    /**
     * Fields are nulled first, then each listener is detached and each view reference dropped.
     * Every anonymous listener captures target, so leaving one attached would keep the activity
     * reachable from its views.
     */
    @Override
    public void unbind() {
        ReminderDetailsActivity target = this.target;
        // A second call finds target already null and throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTimeTextView = null;
        target.mMondaySwitch = null;
        target.mTuesdaySwitch = null;
        target.mWednesdaySwitch = null;
        target.mThursdaySwitch = null;
        target.mFridaySwitch = null;
        target.mSaturdaySwitch = null;
        target.mSundaySwitch = null;
        target.mMessageEditText = null;
        target.mDeleteContainer = null;

        ((CompoundButton) mondaySwitchView).setOnCheckedChangeListener(null);
        // The cast mirrors the one used at bind time; passing null removes the listener that
        // closed over the activity.
        mondaySwitchView = null;
        ((CompoundButton) tuesdaySwitchView).setOnCheckedChangeListener(null);
        tuesdaySwitchView = null;
        ((CompoundButton) wednesdaySwitchView).setOnCheckedChangeListener(null);
        wednesdaySwitchView = null;
        ((CompoundButton) thursdaySwitchView).setOnCheckedChangeListener(null);
        thursdaySwitchView = null;
        ((CompoundButton) fridaySwitchView).setOnCheckedChangeListener(null);
        fridaySwitchView = null;
        ((CompoundButton) saturdaySwitchView).setOnCheckedChangeListener(null);
        saturdaySwitchView = null;
        ((CompoundButton) sundaySwitchView).setOnCheckedChangeListener(null);
        sundaySwitchView = null;
        // Click listeners are cleared by replacing them with null, since there is only one per
        // view.
        timeView.setOnClickListener(null);
        timeView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
