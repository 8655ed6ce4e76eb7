/*
 * Event object that carries measurement ids as strings. EvaluationFragment posts it with a copy of
 * its current selection.
 */
package de.tk.apps.android.diabetestagebuch.events;

import java.util.ArrayList;

public final class DeleteGlucoseMeasurementDataEvent {
    public ArrayList<String> ids;

    /**
     * Keeps the caller's list itself, so later changes to it show here.
     */
    public DeleteGlucoseMeasurementDataEvent(ArrayList<String> ids) {
        this.ids = ids;
    }
}
