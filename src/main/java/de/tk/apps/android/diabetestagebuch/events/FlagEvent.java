package de.tk.apps.android.diabetestagebuch.events;

public final class FlagEvent {

    public boolean flag;

    /**
     * flag is public and non-final, so holders can change it later.
     */
    public FlagEvent(boolean flags) {
        flag = flags;
    }
}
