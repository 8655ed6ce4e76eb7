package de.tk.apps.android.diabetestagebuch.events;

public final class RangeEvent {

    public int first;
    public int second;

    /**
     * No ordering between first and second is checked or enforced.
     */
    public RangeEvent(int firsts, int seconds) {
        first = firsts;
        second = seconds;
    }
}
