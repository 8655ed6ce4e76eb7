/*
 * Plain holder of a start time, an end time and a password, all public fields set directly.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class TimeRangeEvent {

    public long startTime;

    public long endTime;

    public String password;
}
