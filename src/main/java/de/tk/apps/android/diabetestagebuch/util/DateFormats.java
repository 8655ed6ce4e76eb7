package de.tk.apps.android.diabetestagebuch.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.a.a.e.g;
import org.a.a.e.j;
import org.a.a.e_2;
import org.joda.time.DateTimeZone;

public final class DateFormats {
    public static String formatDate(final DateTime pDate) {
        return a_2.a("E d.M.yy").a(pDate);
    }

    public static String formatDate(final long pMillis) {
        return a_2.a("E d.M.yy").a(pMillis);
    }

    public static String formatTime(final DateTime pDate) {
        return a_2.a("HH:mm").a(pDate);
    }

    public static String formatTime(final long pMillis) {
        return a_2.a("HH:mm").a(pMillis);
    }
    
    public static String formatMonthYear(final DateTime pDate) {
        return a_2.a("MMM yyyy").a(pDate);
    }

    /**
     * Joins date and time with one space and parses them against "E d.M.yy HH:mm". The whole text
     * must be consumed, otherwise IllegalArgumentException is thrown.
     */
    public static DateTime parseDateTime(final String pDate, final String pTime) {
        final b str = a_2.a("E d.M.yy HH:mm");
        final String combinedStr = pDate + " " + pTime;
        final j parseTextBucket = str.b();
        final org.a.a.a_2 chrono = str.b(null);
        org.a.a.e.e bucket = new org.a.a.e.e(chrono, str.c, str.f, str.g_3);
        int newPos = parseTextBucket.a(bucket, combinedStr, 0);
        if (newPos >= 0) {
            // A parse that stops before the end reports newPos itself as the error position.
            if (newPos >= combinedStr.length()) {
                long millis = bucket.a(combinedStr);
                org.a.a.a_2 parseChronology = chrono;
                // use the parsed offset if enabled, otherwise the parsed zone
                if (str.d && bucket.d != null) {
                    parseChronology = parseChronology.a(f_2.a(bucket.d.intValue()));
                } else if (bucket.c != null) {
                    parseChronology = parseChronology.a(bucket.c);
                }
                DateTime dateTime = new DateTime(millis, parseChronology);
                // When str.e is set, the result is moved into that zone. A new object is built
                // only if the chronology changed.
                if (str.e != null) {
                    f_2 zone = str.e;
                    parseChronology = e_2.a(dateTime.b.a(zone));
                    if (parseChronology != dateTime.b) {
                        dateTime = new DateTime(dateTime.a, parseChronology);
                    }
                }
                return dateTime;
            }
        } else {
            // A negative newPos holds the failure position as its complement, e.g. -5 becomes 4.
            newPos ^= -1;
        }
        String valueText = combinedStr;
        throw new IllegalArgumentException(g.a(valueText, newPos));
    }
}
