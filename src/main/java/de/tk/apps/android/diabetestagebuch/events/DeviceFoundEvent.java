package de.tk.apps.android.diabetestagebuch.events;

import android.bluetooth.BluetoothDevice;

public final class DeviceFoundEvent {

    public BluetoothDevice device;

    /**
     * Stores the device reference as passed; null is not rejected.
     */
    public DeviceFoundEvent(BluetoothDevice aDevice) {
        device = aDevice;
    }
}
