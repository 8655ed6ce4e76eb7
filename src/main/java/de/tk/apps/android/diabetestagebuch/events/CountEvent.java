package de.tk.apps.android.diabetestagebuch.events;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates the constructor taking count, the only final field.
 */
@SuppressWarnings({"checkstyle:VisibilityModifier", "PMD.DataClass"})
@RequiredArgsConstructor
public final class CountEvent {
    public final int count;
}
