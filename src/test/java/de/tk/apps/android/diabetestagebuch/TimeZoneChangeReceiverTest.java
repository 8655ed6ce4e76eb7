/*
 * Checks that a time-zone-changed broadcast carrying a zone ID moves Joda-Time's process-wide
 * default zone to that ID. The earlier default is put back afterwards.
 */
package de.tk.apps.android.diabetestagebuch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneChangeReceiverTest {

    @Test
    public void timeZoneBroadcastMovesJodaDefaultZone() {
        DateTimeZone before = DateTimeZone.getDefault();
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
            // Broadcasts reach their receivers through the main looper, so it must be idled before
            // the default zone is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Asia/Tokyo", DateTimeZone.getDefault().getID());
        } finally {
            // The default zone is static for the whole test JVM, so it is restored even when the
            // assertion fails; otherwise later tests would run in Tokyo time.
            DateTimeZone.setDefault(before);
        }
    }
}
