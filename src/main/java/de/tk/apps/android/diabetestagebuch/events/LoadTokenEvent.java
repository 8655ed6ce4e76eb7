/*
 * Event object that carries an Authorization header value. BaseSignInActivity posts it when
 * remember-me is off.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class LoadTokenEvent {

    public String token;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public LoadTokenEvent(String token) {
        this.token = token;
    }
}
