/*
 * Event object that carries a clock time as two ints, hourOfDay and minute, in public, mutable
 * fields.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class TimeSetEvent {

    public int hourOfDay;
    public int minute;

    /**
     * No ordering between hourOfDay and minute is checked or enforced.
     */
    public TimeSetEvent(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }
}
