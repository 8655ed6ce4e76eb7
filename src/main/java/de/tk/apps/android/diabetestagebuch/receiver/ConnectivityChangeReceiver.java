package de.tk.apps.android.diabetestagebuch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Without both a stored token and user data, the receiver switches itself off instead of
		// resuming.
		if (!sharedPreferences.contains("pref_token") ||
				!sharedPreferences.contains("pref_user_data")) {
			DeviceUtils.disableConnectivityReceiver(context);
			return;
		}

		// Jedesmal, wenn sich die Verbindung ändert (z.B. auch wenn das Telefon aus dem Offline-Modus
		// genommen wird), wird die eingestellte task geschoben
		if (DeviceUtils.isNetworkConnected(context)) {
			// Disabled before resuming so later changes don't resume again;
			// GlucoseMeasurementTaskService re-enables it after an offline upload failure.
			DeviceUtils.disableConnectivityReceiver(context);

			Application.getInstance().getRepository().resume();
		}
	}

}
