/*
 * Event object whose body BaseSignInActivity reads as a TokenDTO.
 */
package de.tk.apps.android.diabetestagebuch.events;

/**
 * body is untyped and null until set, so receivers must cast it.
 */
public final class UnauthorizedEvent {

    public Object body;
}
