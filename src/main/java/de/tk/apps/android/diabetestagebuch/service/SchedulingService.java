/*
 * Handles a fired reminder alarm by finding the saved reminder whose hour field equals the
 * intent's ID extra. If today's weekday entry is false, it only reschedules. If the reminder has a
 * label, it posts a notification and reschedules through AlarmReceiver on KitKat or later. If it
 * has no label, the reminder is removed from the saved list and not rescheduled.
 */
package de.tk.apps.android.diabetestagebuch.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.receiver.AlarmReceiver;
import de.tk.apps.android.diabetestagebuch.ui.MainActivity;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;

public class SchedulingService extends IntentService {

	public SchedulingService() {

		super(SchedulingService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Without the extra, id is 0, so the intent does nothing.
		int id = intent.getIntExtra("de.tk.apps.android.diabetestagebuch.extra.ID", 0);

		if (id != 0) {
			ArrayList<Reminder> reminders = AppPreferences.getReminders(SchedulingService.this);
			Reminder reminder = null;

			for (Reminder r : reminders) {
				// The first reminder with a matching hour wins. If none matches, for example after
				// deletion, the intent is ignored.
				if (r.hour == id) {
					reminder = r;
					break;
				}
			}

			if (reminder == null) {
				return;
			}

			// Ist heute ein abgeschalteter Reminder-Tag?
			// Compared with the keys of reminder.weekdays, so both must use the same day
			// numbering.
			int todayDayOfWeek = new DateTime().getDayOfWeek();
			boolean disabledToday = false;

			for (Map.Entry<Integer, Boolean> weekday : reminder.weekdays.entrySet()) {
				// A weekday missing from the map counts as enabled.
				if (weekday.getKey() == todayDayOfWeek && !weekday.getValue()) {
					disabledToday = true;
					break;
				}
			}

			// Dann keine Notification, nur den Alarm neu setzen
			if (disabledToday) {
				// Below KitKat, this path sets no new alarm.
				if (DeviceUtils.isKitKatOrLater()) {
					AlarmReceiver.scheduleReminder(this, reminder);
				}
				return;
			}

			// Schicke Notification ab falls ein Text angegeben war
			String message = reminder.label;

			if (!TextUtils.isEmpty(message)) {
				Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat)
						.setLargeIcon(largeIcon)
						.setContentTitle(getString(R.string.app_title))
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(message))
						.setContentText(message)
						.setAutoCancel(true);
				Intent viewIntent = new Intent(SchedulingService.this, MainActivity.class);
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Request code 0 with FLAG_UPDATE_CURRENT makes all reminders share one
				// PendingIntent, refreshed on each notification.
				PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notificationBuilder.setContentIntent(viewPendingIntent);
				notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Using reminder.hour as the notification id replaces that reminder's previous
				// notification instead of adding a second one.
				notificationManager.notify(reminder.hour, notificationBuilder.build());

				// Alarm neu setzen
				if (DeviceUtils.isKitKatOrLater()) {
					AlarmReceiver.scheduleReminder(this, reminder);
				}
			} else {
				reminders.remove(reminder);
				AppPreferences.saveReminders(SchedulingService.this, reminders);
			}
		}
	}

}
