package de.tk.apps.android.diabetestagebuch.events;

public final class MessageEvent {

    public String message;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public MessageEvent(String messages) {
        message = messages;
    }
}
