/*
 * Tests reminders from the list and details screens through to stored data, scheduled alarms,
 * notifications and boot. Joda time is fixed to Tuesday 08:00 before each test and restored after,
 * so next alarms are worked out from a known now, while the AlarmManager shadow records what is
 * set. fill drives the details screen as a user would and leaves by back press, after which the
 * reminder is stored; listed reads the list again after a pause and resume. fire moves the clock
 * past an alarm, hands its intent to AlarmReceiver and runs the SchedulingService that starts.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.receiver.AlarmReceiver;
import de.tk.apps.android.diabetestagebuch.receiver.BootReceiver;
import de.tk.apps.android.diabetestagebuch.service.SchedulingService;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestBase {

    /** A day of January 2024, 1 = Monday; now is Tuesday the 2nd, 08:00. */
    static long at(int day, int hour, int minute) {
        // Local time in the default zone, as DateTime uses it.
        return new DateTime(2024, 1, day, hour, minute).getMillis();
    }

    @Before
    public void tuesdayMorning() {
        DateTimeUtils.setCurrentMillisFixed(at(2, 8, 0));
    }

    @After
    public void realTime() {
        // Without this the fixed clock would remain for later tests in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static List<Long> alarmTimes() {
        // Sorting the trigger times makes the list independent of the order in which alarms were
        // set.
        return alarms().getScheduledAlarms().stream().map(alarm -> alarm.triggerAtTime).sorted().collect(Collectors.toList());
    }

    /** Fills the details screen as a user does (time picker, day switches, message) and goes back. */
    static void fill(ReminderDetailsActivity details, int hour, int minute, String message, int... daySwitches) {
        details.findViewById(R.id.time).performClick();
        idle();
        // The most recently shown dialog is taken as the time picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (int daySwitch : daySwitches) {
            // Each id toggles one weekday switch, so an id passed for a day already on turns it
            // off.
            details.findViewById(daySwitch).performClick();
        }
        ((EditText) details.findViewById(R.id.reminder_message)).setText(message);
        // No save button is pressed; the tests find the reminder stored after this back press.
        details.onBackPressed();
        idle();
    }

    static ReminderDetailsActivity create() {
        return open(ReminderDetailsActivity.class, null);
    }

    static ReminderDetailsActivity create(ReminderActivity list) {
        assertNotNull(((android.widget.ImageView) list.findViewById(R.id.fab)).getDrawable());
        list.findViewById(R.id.fab).performClick();
        return open(ReminderDetailsActivity.class, started());
    }

    static ReminderDetailsActivity edit(ActivityController<ReminderActivity> list, int row) {
        ListView view = list.get().findViewById(R.id.list);
        // A null view and id 0 suffice for performItemClick to reach the list's listener at that
        // position.
        view.performItemClick(null, row, 0);
        return open(ReminderDetailsActivity.class, started());
    }

    /** The rows as shown when the list screen comes back: time, days, message. */
    static List<String> listed(ActivityController<ReminderActivity> list) {
        // Pausing and resuming makes the list screen reload as it does on return from the details
        // screen.
        list.pause().resume();
        ListView view = list.get().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Rows are built through the adapter, so rows not on screen are included too.
            View row = view.getAdapter().getView(i, null, view);
            rows.add(text(row, R.id.time) + " " + text(row, R.id.days_of_week) + " " + text(row, R.id.message));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ActivityController<ReminderActivity> reminderScreen() {
        signIn("anna", false);
        return Robolectric.buildActivity(ReminderActivity.class).setup();
    }

    @Test
    public void createdReminderIsStoredListedAndScheduled() {
        ActivityController<ReminderActivity> list = reminderScreen();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty).getVisibility());

        fill(create(list.get()), 7, 30, "Insulin spritzen", R.id.monday_switch, R.id.wednesday_switch);

        Reminder stored = AppPreferences.getReminders(app()).get(0);
        assertEquals("Insulin spritzen", stored.label);
        // Weekday keys run 1 to 7 from Monday; Monday and Wednesday are on.
        assertEquals("{1=true, 2=false, 3=true, 4=false, 5=false, 6=false, 7=false}", stored.weekdays.toString());
        assertEquals(List.of("07:30 Montag, Mittwoch Insulin spritzen"), listed(list));
        assertEquals(View.GONE, list.get().findViewById(R.id.empty).getVisibility());
        assertEquals(List.of(at(3, 7, 30)), alarmTimes());  // Wednesday, the next Monday or Wednesday 07:30
    }

    @Test
    public void remindersAreListedByNextAlarmEditedAndDeleted() {
        ActivityController<ReminderActivity> list = reminderScreen();
        fill(create(list.get()), 7, 30, "Morgens", R.id.monday_switch, R.id.wednesday_switch);
        fill(create(list.get()), 18, 0, "Abends", R.id.tuesday_switch);
        // Sorted by next alarm: Tuesday 18:00 is still to come today, ahead of Wednesday 07:30.
        assertEquals(List.of("18:00 Dienstag Abends", "07:30 Montag, Mittwoch Morgens"), listed(list));

        // Row 1 is the Monday and Wednesday reminder; toggling Wednesday leaves Monday only, so
        // its next alarm moves to Monday the 8th at 09:15.
        fill(edit(list, 1), 9, 15, "Montags", R.id.wednesday_switch);
        assertEquals(List.of("18:00 Dienstag Abends", "09:15 Montag Montags"), listed(list));
        assertEquals(List.of(at(2, 18, 0), at(8, 9, 15)), alarmTimes());

        // Deleting row 0 removes the Tuesday reminder and its alarm.
        edit(list, 0).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(List.of("09:15 Montag Montags"), listed(list));
        assertEquals(List.of(at(8, 9, 15)), alarmTimes());
    }

    /** Fires the alarm set for the given time, a few seconds late, and runs the service it starts. */
    static void fire(long alarmTime) {
        // Five seconds after the trigger, so the service sees a now past the alarm when it works
        // out the next one.
        DateTimeUtils.setCurrentMillisFixed(alarmTime + 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().stream().filter(a -> a.triggerAtTime == alarmTime).findFirst().get();
        alarms().fireAlarm(alarm);  // its broadcast goes to AlarmReceiver, which Robolectric does not register from the manifest here
        new AlarmReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), intent.getComponent().getClassName());
        ServiceController<SchedulingService> service = Robolectric.buildService(SchedulingService.class, intent).create().startCommand(0, 1);
        // The service stopping itself is taken as its work, notifying and rescheduling, being
        // done.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alarmNotifiesOnSwitchedOnDaysAndIsSetAgain() {
        fill(create(), 7, 30, "Insulin spritzen", R.id.monday_switch, R.id.wednesday_switch);

        fire(at(3, 7, 30));  // Wednesday
        assertEquals("Insulin spritzen", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The next alarm is Thursday at the same time although Thursday is off: an alarm is set
        // for every day and the weekday is checked when it fires.
        assertEquals(List.of(at(4, 7, 30)), alarmTimes());

        fire(at(4, 7, 30));  // Thursday is switched off
        // No new notification on Thursday, and the alarm moves on to Friday.
        assertEquals(1, notifications().size());
        assertEquals(List.of(at(5, 7, 30)), alarmTimes());

        // The empty-message reminder fires without a notification and is removed, leaving the
        // first reminder and its Friday alarm as the only ones.
        fill(create(), 12, 0, "", R.id.friday_switch);  // no message: removed when it fires
        fire(at(5, 12, 0));
        assertEquals(1, notifications().size());
        assertEquals(List.of(at(5, 7, 30)), alarmTimes());
        assertEquals("Insulin spritzen", AppPreferences.getReminders(app()).get(0).label);
        assertEquals(1, AppPreferences.getReminders(app()).size());
    }

    @Test
    public void bootSetsTheStoredRemindersAgain() {
        fill(create(), 7, 30, "Insulin spritzen", R.id.monday_switch);
        fill(create(), 18, 0, "Abends", R.id.tuesday_switch, R.id.friday_switch);
        // Cancels every alarm, so only the boot receiver can set them again.
        alarms().getScheduledAlarms().forEach(alarm -> ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Requires the manifest to route the boot broadcast to BootReceiver, which is then called
        // directly.
        assertEquals(BootReceiver.class.getName(), app().getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        new BootReceiver().onReceive(app(), boot);
        // One alarm per reminder, its next one: Tuesday 18:00 today and Monday the 8th at 07:30.
        assertEquals(List.of(at(2, 18, 0), at(8, 7, 30)), alarmTimes());
    }
}
