/*
 * Adds up all bytes except the last and returns the low eight bits of the sum.
 */
package de.tk.apps.android.diabetestagebuch.ble;

public final class Checksum {
    public static byte computeChecksum(byte[] data) {
        int sum = 0;
        // Input of zero or one byte leaves the sum at 0.
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }

        return (byte) (sum & 0xFF);
    }
}
