/*
 * Base activity that listens for network connectivity broadcasts while it is in the foreground and
 * dismisses the inherited snackbar once a connection is available again. It supplies the
 * connectivity error text as that snackbar's message.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

/**
 * Activity that has a broadcast receiver to listen to connectivity changes.
 */
@SuppressLint("Registered")
public class ConnectivityAwareActivity extends BaseActivity {

    /**
     * Only reacts when the network is connected. The snackbar is left showing while the device is
     * still offline.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (DeviceUtils.isNetworkConnected(context) && snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);


    /**
     * Registering here and unregistering in onPause keeps the two calls paired, since
     * unregistering a receiver that was never registered throws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connectivity receiver
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister connectivity receiver
        unregisterReceiver(connectivityReceiver);
    }


    /**
     * The string resource shown in the snackbar that this receiver dismisses.
     */
    @Override
    protected final int getSnackbarMessageId() {
        return R.string.connectivity_error;
    }

}
