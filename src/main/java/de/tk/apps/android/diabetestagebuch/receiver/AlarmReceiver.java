/*
 * Schedules a reminder's repeating alarm and, when the alarm fires, passes the broadcast on to
 * SchedulingService under a wake lock. scheduleReminder builds today's trigger time and picks a
 * weekly or daily interval from the checked weekdays. It then enables BootReceiver.
 */
package de.tk.apps.android.diabetestagebuch.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.service.SchedulingService;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * The request code and the ID extra are both the given id, so equal ids give matching
	 * PendingIntents. SchedulingService ignores id 0, since 0 is its default for a missing extra.
	 */
	public static PendingIntent createPendingIntent(Context context, int id) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.ID", id);

		return PendingIntent.getBroadcast(context, id, intent, 0);
	}

	public static void scheduleReminder(Context context, Reminder reminder) {
		ArrayList<Integer> checkedWeekdays = new ArrayList<>();
		boolean alreadyPassed;
		int checkedDays = 0;

		for (Map.Entry<Integer, Boolean> weekday : reminder.weekdays.entrySet()) {
			if (weekday.getValue()) {
				checkedDays++;
				checkedWeekdays.add(weekday.getKey());
			}
		}

		DateTime reminderTime = new DateTime();
		reminderTime = reminderTime.withTimeAtStartOfDay();
		// The hour of day comes from reminder.minute and the minute from reminder.interval, on
		// today's date. For example, minute=8 and interval=30 give 08:30 today.
		reminderTime = reminderTime.withHourOfDay(reminder.minute);
		reminderTime = reminderTime.withMinuteOfHour(reminder.interval);

		DateTime scheduledDate;
		// reminder.hour identifies the alarm, and SchedulingService finds the reminder again by
		// that field.
		PendingIntent pendingIntent = createPendingIntent(context, reminder.hour);

		// One checked day repeats weekly. Any other count, including none, repeats daily, and
		// unchecked days are skipped when the alarm fires.
		if (checkedDays == 1) {
			// Joda weekdays run from Monday=1 to Sunday=7 within the current week. So on a
			// Wednesday, a Monday reminder lands two days back, counts as passed and moves to next
			// Monday.
			scheduledDate = reminderTime.withDayOfWeek(checkedWeekdays.get(0));

			// Ist die Uhrzeit für das entsprechende Datum bereits verstrichen?
			alreadyPassed = scheduledDate.isBeforeNow();

			if (alreadyPassed) {
				scheduledDate = scheduledDate.plusWeeks(1);
			}

			DeviceUtils.scheduleAlarm(context, scheduledDate.getMillis(), DateTimeConstants.MILLIS_PER_WEEK, pendingIntent);
		} else {
			scheduledDate = reminderTime;

			// Zeit für heute bereits verstrichen?
			alreadyPassed = scheduledDate.isBeforeNow();

			if (alreadyPassed) {
				scheduledDate = scheduledDate.plusDays(1);
			}

			DeviceUtils.scheduleAlarm(context, scheduledDate.getMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}

		// Boot-Receiver aktivieren
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		// The enabled state persists across restarts, and DONT_KILL_APP keeps the running process
		// alive.
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The retargeted intent keeps its ID extra.
		intent.setComponent(new ComponentName(context.getPackageName(), SchedulingService.class.getName()));
		startWakefulService(context, intent);
	}

}
