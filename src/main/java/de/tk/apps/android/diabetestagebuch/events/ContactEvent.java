/*
 * Wraps a single ContactDTO in a public field assigned by the constructor.
 */
package de.tk.apps.android.diabetestagebuch.events;

import de.tk.apps.android.diabetestagebuch.network.dto.ContactDTO;

public final class ContactEvent {

    public ContactDTO contact;

    public ContactEvent(ContactDTO contacts) {
        contact = contacts;
    }
}
