/*
 * Carries one BluetoothDevice in a public field that the constructor sets.
 */
package de.tk.apps.android.diabetestagebuch.events;

import android.bluetooth.BluetoothDevice;

public final class ConnectDeviceEvent {

    public BluetoothDevice device;

    public ConnectDeviceEvent(BluetoothDevice aDevice) {
        device = aDevice;
    }
}
