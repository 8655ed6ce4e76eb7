package de.tk.apps.android.diabetestagebuch.model;

import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;

/**
 * Ordered by next alarm time. Both times are computed against one shared now, so they can be
 * compared.
 */
public final class Reminder implements Comparable {
    // Stored under these names: hour holds the reminder's id, minute the hour of day and interval
    // the minute, as ReminderDetailsActivity writes them and every reader takes them.
    public int hour;
    public int minute;
    public int interval;
    //    field: days to apply repetition
    public TreeMap<Integer, Boolean> weekdays = new TreeMap<>();
    public String label;

    @SuppressWarnings("unchecked")
    @Override
    public final int compareTo(Object another) {
        // A null other stays at -1. An object that is not a Reminder fails the cast with
        // ClassCastException.
        int compareTo = -1;
        final Reminder otherReminder = (Reminder) another;
        if (otherReminder != null) {
            final DateTime now = new DateTime();
            DateTime thisAlarm = computeNextAlarm(now);
            DateTime otherAlarm = otherReminder.computeNextAlarm(now);
            compareTo = thisAlarm.isBefore(otherAlarm) ? -1 : (thisAlarm.isAfter(otherAlarm) ? 1 : 0);
        }
        return compareTo;
    }

    /**
     * Walks the enabled weekdays in ascending key order, and each step builds on the previous
     * candidate. The first candidate that fails isBefore(now) is returned at once; otherwise the
     * smallest millis is kept. With no enabled day, the result is built from 0.
     */
    private DateTime computeNextAlarm(final DateTime now) {
        DateTime nextAlarm = new DateTime().withTimeAtStartOfDay().withHourOfDay(minute).withMinuteOfHour(interval);
        long mNextAlarm = 0;
        for (Map.Entry<Integer, Boolean> entry : weekdays.entrySet()) {
            if (entry.getValue()) {
                nextAlarm = nextAlarm.withDayOfWeek(entry.getKey());
                if (nextAlarm.isBefore(now)) {
                    final long nextMillis = nextAlarm.plusWeeks(1).getMillis();
                    // 0 means nothing is kept yet. For example, candidates 500 then 300 keep 300.
                    mNextAlarm = mNextAlarm != 0 && nextMillis >= mNextAlarm ? mNextAlarm : nextMillis;
                } else {
                    return nextAlarm;
                }
            }
        }
        nextAlarm = new DateTime(mNextAlarm);
        return nextAlarm;
    }
}
