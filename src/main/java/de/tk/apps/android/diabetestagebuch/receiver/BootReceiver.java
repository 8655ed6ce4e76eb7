/*
 * Answers a broadcast by rescheduling every reminder kept in the app preferences through
 * AlarmReceiver, one call per reminder.
 */
package de.tk.apps.android.diabetestagebuch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

/**
 * Alarms do not survive a reboot: sets the alarm of every stored reminder again. AlarmReceiver
 * enables this receiver when it schedules a reminder.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no stored reminders the loop does nothing and no alarm is set.
		for (Reminder reminder : AppPreferences.getReminders(context)) {
			AlarmReceiver.scheduleReminder(context, reminder);
		}
	}

}
