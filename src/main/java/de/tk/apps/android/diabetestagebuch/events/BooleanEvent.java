package de.tk.apps.android.diabetestagebuch.events;

public final class BooleanEvent {

    public boolean flag;

    /**
     * flag is public and non-final, so holders can change it later.
     */
    public BooleanEvent(boolean flag) {
        this.flag = flag;
    }
}
