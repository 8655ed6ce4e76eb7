/*
 * Event object that carries a date as separate year, month and day ints, plus an id, all in public
 * mutable fields.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class DateSetEvent {

    public int id;

    public int year;

    public int month;

    public int day;

    /**
     * Values are stored unchecked, so an invalid month or day pass through.
     */
    public DateSetEvent(int id, int year, int month, int day) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
