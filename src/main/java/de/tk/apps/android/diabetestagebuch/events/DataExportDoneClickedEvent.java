/*
 * Event object that holds one password string in a public, mutable field for its receivers.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class DataExportDoneClickedEvent {

    public String password;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public DataExportDoneClickedEvent(String password) {
        this.password = password;
    }
}
