/*
 * Event object that carries one boolean flag, invalid, in a public field that its receivers read.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class ParticipantPasswordFailedEvent {

    public boolean invalid;

    /**
     * invalid is public and non-final, so holders can change it later.
     */
    public ParticipantPasswordFailedEvent(boolean invalid) {
        this.invalid = invalid;
    }
}
