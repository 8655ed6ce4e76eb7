/*
 * Formats Joda DateTime values or epoch millis as day-and-date, time or month-year text, and
 * parses a date string and a time string back into one DateTime.
 */
package de.tk.apps.android.diabetestagebuch.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public final class DateFormats {
    public static String formatDate(final DateTime pDate) {
        return DateTimeFormat.forPattern("E d.M.yy").print(pDate);
    }

    public static String formatDate(final long pMillis) {
        return DateTimeFormat.forPattern("E d.M.yy").print(pMillis);
    }

    public static String formatTime(final DateTime pDate) {
        return DateTimeFormat.forPattern("HH:mm").print(pDate);
    }

    public static String formatTime(final long pMillis) {
        return DateTimeFormat.forPattern("HH:mm").print(pMillis);
    }
    
    public static String formatMonthYear(final DateTime pDate) {
        return DateTimeFormat.forPattern("MMM yyyy").print(pDate);
    }

    public static DateTime parseDateTime(final String pDate, final String pTime) {
        // The parts are joined with one space to match the combined pattern, so they must follow
        // formatDate's and formatTime's patterns under the same default locale; Joda throws
        // IllegalArgumentException otherwise.
        return DateTimeFormat.forPattern("E d.M.yy HH:mm").parseDateTime(pDate + " " + pTime);
    }
}
