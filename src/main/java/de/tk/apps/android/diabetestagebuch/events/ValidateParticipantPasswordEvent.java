/*
 * Event object that carries one password string to its receivers in a public, mutable field.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class ValidateParticipantPasswordEvent {

    public String password;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public ValidateParticipantPasswordEvent(String password) {
        this.password = password;
    }
}
