package de.tk.apps.android.diabetestagebuch.events;

import java.util.ArrayList;

public final class StringListEvent {
    public ArrayList<String> names;

    /**
     * Keeps the caller's list itself, so later changes to it show here.
     */
    public StringListEvent(ArrayList<String> namesList) {
        names = namesList;
    }
}
