/*
 * Empty final class with no fields; only its type carries meaning.
 */
package de.tk.apps.android.diabetestagebuch.events;

@SuppressWarnings({"unused", "checkstyle:VisibilityModifier", "PMD.DataClass"})
public final class DataExportCancelClickedEvent {
}
