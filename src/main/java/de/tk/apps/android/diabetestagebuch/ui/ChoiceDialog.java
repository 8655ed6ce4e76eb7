package de.tk.apps.android.diabetestagebuch.ui;

import android.content.DialogInterface;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.events.SurveyDialogClickEvent;

/**
 * Posts the clicked button or item of the dialog to the event bus.
 */

public class ChoiceDialog extends AlertDialogFragment {
    public static final String TAG = ChoiceDialog.class.getSimpleName();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Posts which unchanged: list items give their index from 0, buttons give negative
        // BUTTON_* constants.
        Application.getInstance().getBus().post(new SurveyDialogClickEvent(which));
    }
}
