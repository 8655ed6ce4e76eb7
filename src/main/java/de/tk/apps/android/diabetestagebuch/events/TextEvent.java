package de.tk.apps.android.diabetestagebuch.events;

public final class TextEvent {

    public String text;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public TextEvent(String texts) {
        text = texts;
    }
}
