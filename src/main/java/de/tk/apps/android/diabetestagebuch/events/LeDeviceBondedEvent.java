/*
 * Event object that wraps one Android Bluetooth device reference in a public, mutable field for
 * its receivers.
 */
package de.tk.apps.android.diabetestagebuch.events;

import android.bluetooth.BluetoothDevice;

public final class LeDeviceBondedEvent {

    public BluetoothDevice device;

    /**
     * Stores the device reference as passed; null is not rejected.
     */
    public LeDeviceBondedEvent(BluetoothDevice aDevice) {
        device = aDevice;
    }
}
