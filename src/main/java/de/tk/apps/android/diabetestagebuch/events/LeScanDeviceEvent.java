/*
 * Event object that hands one Android Bluetooth device reference to receivers through a public,
 * mutable field.
 */
package de.tk.apps.android.diabetestagebuch.events;

import android.bluetooth.BluetoothDevice;

public final class LeScanDeviceEvent {

    public BluetoothDevice device;

    /**
     * Stores the device reference as passed; null is not rejected.
     */
    public LeScanDeviceEvent(BluetoothDevice aDevice) {
        device = aDevice;
    }
}
