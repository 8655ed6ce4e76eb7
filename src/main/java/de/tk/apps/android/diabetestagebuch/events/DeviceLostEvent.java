package de.tk.apps.android.diabetestagebuch.events;

import android.bluetooth.BluetoothDevice;

public final class DeviceLostEvent {

    public BluetoothDevice device;

    /**
     * Stores the device reference as passed; null is not rejected.
     */
    public DeviceLostEvent(BluetoothDevice aDevice) {
        device = aDevice;
    }
}
