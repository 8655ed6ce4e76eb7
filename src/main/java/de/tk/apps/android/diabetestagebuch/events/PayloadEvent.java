package de.tk.apps.android.diabetestagebuch.events;

/**
 * payload is untyped and null until set, so receivers must cast it.
 */
public final class PayloadEvent {

    public Object payload;
}
