package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.event.RegisterNowClickedEvent;

/**
 * Asks user to confirm she or he really wants to perform the action.
 */
public final class ActionConfirmDialog extends AlertDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Same layout as the confirm dialog but posts RegisterNowClickedEvent, so listeners can tell the
     * two apart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt("arg_title_id", 0);
        // getInt without a default also yields 0 for an absent key, so both reads behave alike.
        int messageId = getArguments().getInt("arg_message_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only OK posts; Cancel dismisses without any event.
            case Dialog.BUTTON_POSITIVE:
                Application.getInstance().getBus().post(new RegisterNowClickedEvent());
                break;
            default:
                break;
        }
    }
}
