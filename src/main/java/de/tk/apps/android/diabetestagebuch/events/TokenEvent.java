/*
 * Wraps one TokenDTO in a public field that the constructor sets.
 */
package de.tk.apps.android.diabetestagebuch.events;

import de.tk.apps.android.diabetestagebuch.network.dto.TokenDTO;

public final class TokenEvent {

    public TokenDTO token;

    public TokenEvent(TokenDTO tokens) {
        token = tokens;
    }
}
