package de.tk.apps.android.diabetestagebuch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.joda.time.DateTimeZone;

public final class TimeZoneChangeReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The id comes from the system broadcast's "time-zone" extra.
		String timeZondID = intent.getStringExtra("time-zone");
		DateTimeZone.setDefault(DateTimeZone.forID(timeZondID));
	}

}
