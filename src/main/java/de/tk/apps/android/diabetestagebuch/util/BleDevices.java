package de.tk.apps.android.diabetestagebuch.util;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BleDevices {

	private static final String TAG = BleDevices.class.getSimpleName();

	private static List<String> supportedDevices = new ArrayList<String>();
	private static List<String> supportedPrefixes = new ArrayList<String>();

	static {
		supportedDevices.add("Beurer GL50EVO");
		supportedDevices.add("Accu-Chek");
		supportedPrefixes.add("meter+");
	}

	/**
	 * Walks length-type-data records, where len counts the type byte plus the data. Stops at a
	 * zero length or when fewer than three bytes remain.
	 */
	public static ArrayList<UUID> parseServiceUuids(byte[] advData) {
		ArrayList<UUID> serviceUuids = new ArrayList<UUID>();
		int offset = 0;
		while (offset < (advData.length - 2)) {
			int len = advData[offset++] & 0xff;
			if (len == 0) break;

			// type keeps the byte's sign, so values of 0x80 and above fall to default.
			int type = advData[offset++];
			switch (type) {
				case 0x02: // Partial list of 16-bit UUIDs
				case 0x03: // Complete list of 16-bit UUIDs
					while (len > 1 && offset + 1 < advData.length) {
						// Little-endian: bytes 0x08 0x18 give 0x1808, placed into the base UUID as
						// 00001808-0000-1000-8000-00805f9b34fb.
						int uuid16 = advData[offset++] & 0xff;
						uuid16 |= (advData[offset++] & 0xff) << 8;
						len -= 2;
						serviceUuids.add(UUID.fromString(String.format(
								"%08x-0000-1000-8000-00805f9b34fb", uuid16)));
					}
					break;
				case 0x06:// Partial list of 128-bit UUIDs
				case 0x07:// Complete list of 128-bit UUIDs
					// Loop through the advertised 128-bit UUID's.
					while (len >= 16) {
						try {
							// Wrap the advData bytes to a byteBuffer.
							ByteBuffer buffer = ByteBuffer.wrap(advData, offset++, 16)
									.order(ByteOrder.LITTLE_ENDIAN);
							// Get the least significant (LSB) bits of UUID
							long leastSB = buffer.getLong();
							// Get the most significant (MSB) bits of UUID
							long mostSB = buffer.getLong();
							// With little-endian reads, the second 8 bytes form the high half of
							// the UUID.
							serviceUuids.add(new UUID(mostSB, leastSB));
						} catch (IndexOutOfBoundsException e) {
							// Defend against truncated packets
						} finally {
							// Move the offset to read the next uuid.
							offset += 15;
							len -= 16;
						}
					}
					break;
				default:
					// Skips the data bytes; the type byte is already consumed.
					offset += (len - 1);
					break;
			}
		}
		return serviceUuids;
	}

	/**
	 * Exact match or prefix match, case-sensitive, after trimming. pDeviceName must not be null.
	 */
	public static boolean isSupported(String pDeviceName) {
		boolean retVal = false;
		final String deviceName = pDeviceName.trim();
		if (!TextUtils.isEmpty(deviceName)) {
			if (supportedDevices.contains(deviceName)) {
				retVal = true;
			} else {
				Iterator<String> iterator = supportedPrefixes.iterator();
				while (!retVal && iterator.hasNext()) {
					retVal = deviceName.startsWith(iterator.next());
				}
			}
		}
		return retVal;
	}

	public static boolean isAccuChek(String pDeviceName) {
		// Case-insensitive and null-tolerant, unlike isSupported.
		return pDeviceName != null && pDeviceName.trim().equalsIgnoreCase("Accu-Chek");
	}
	
	public static boolean isBeurer(String pDeviceName) {
		return pDeviceName != null && pDeviceName.trim().equalsIgnoreCase("Beurer GL50EVO");
	}

}
