package de.tk.apps.android.diabetestagebuch.events;

public final class ValueEvent {

    public String value;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public ValueEvent(String values) {
        value = values;
    }
}
