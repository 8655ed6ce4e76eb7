/*
 * Keeps Joda-Time's default zone in step with the device by setting it from the zone id in each
 * broadcast received.
 */
package de.tk.apps.android.diabetestagebuch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.joda.time.DateTimeZone;

public final class TimeZoneChangeReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String timeZoneId = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
		DateTimeZone.setDefault(DateTimeZone.forID(timeZoneId));
	}

}
