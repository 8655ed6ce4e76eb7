/*
 * Event object that carries an Authorization header value. BaseSignInActivity posts it when
 * remember-me is chosen.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class LoadKeepAliveTokenEvent {

    public String token;

    /**
     * Stores the string as given; null and empty are both accepted.
     */
    public LoadKeepAliveTokenEvent(String token) {
        this.token = token;
    }
}
