/*
 * Static helpers for device checks and system services: Bluetooth LE support, OS-level tests,
 * network state, disabling the connectivity receiver, intent resolution and alarm scheduling. Each
 * takes what it needs as parameters and keeps no state.
 */
package de.tk.apps.android.diabetestagebuch.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import de.tk.apps.android.diabetestagebuch.receiver.ConnectivityChangeReceiver;

public final class DeviceUtils {

    @SuppressLint("InlinedApi")
    public static boolean isBluetoothLeSupported(final Context context) {
        // The feature constant exists only from Jelly Bean MR2, hence the InlinedApi suppression,
        // and the level check makes older devices report false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null and the result is false, and a network still
        // connecting counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void disableConnectivityReceiver(final Context context) {
        final ComponentName receiverComponent = new ComponentName(context, ConnectivityChangeReceiver.class);
        final PackageManager packageManager = context.getPackageManager();
        // Disabling the manifest receiver stops connectivity broadcasts from reaching it, and
        // DONT_KILL_APP keeps the running process alive. The setting persists until the component
        // is enabled again.
        packageManager.setComponentEnabledSetting(
                receiverComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    /**
     * @return Whether the current device runs KitKat (4.4) or later.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @return Whether the current device runs Lollipop (5.0) or later.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return Whether the current device runs Lollipop MR1 (5.1) or later.
     */
    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // Checks for a matching activity, so callers can avoid the exception startActivity throws
        // when none exists.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void scheduleAlarm(Context context, long triggerTime, long pollInterval, PendingIntent alarmIntent) {
        // From KitKat on, setExact sets a one-shot alarm and ignores pollInterval, so each later
        // alarm must be scheduled again, while earlier releases get an alarm repeating every
        // pollInterval milliseconds. RTC_WAKEUP reads triggerTime as wall-clock milliseconds and
        // wakes the device.
        if (DeviceUtils.isKitKatOrLater()) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, pollInterval, alarmIntent);
        }
    }
}
