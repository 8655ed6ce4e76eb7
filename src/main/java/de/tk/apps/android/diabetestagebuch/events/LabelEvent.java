package de.tk.apps.android.diabetestagebuch.events;

public final class LabelEvent {

    public String label;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public LabelEvent(String labels) {
        label = labels;
    }
}
