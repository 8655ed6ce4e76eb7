/*
 * Immutable event object holding one int, which; receivers read the public field directly, and it
 * cannot change after construction.
 */
package de.tk.apps.android.diabetestagebuch.events;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates the constructor taking which, the only final field.
 */
@SuppressWarnings({"checkstyle:VisibilityModifier", "PMD.DataClass"})
@RequiredArgsConstructor
public final class SurveyDialogClickEvent {
    public final int which;
}
