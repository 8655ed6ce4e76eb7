/*
 * Builds an OK/Cancel alert from optional string resource ids in the fragment arguments and turns
 * an OK tap into a RefreshGuestAccountClickedEvent on the application bus; Cancel has no listener,
 * so it only dismisses the dialog.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.event.RefreshGuestAccountClickedEvent;

/**
 * Asks user for confirmation performing some action.
 */
public final class ConfirmDialog extends AlertDialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both ids default to 0 when the argument is absent, and 0 means no title or no message,
        // so either one may be left out.
        int titleId = getArguments().getInt("arg_title_id", 0);
        int messageId = getArguments().getInt("arg_message_id", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        builder.setNegativeButton(android.R.string.cancel, null);
        // This fragment is the OK listener, so an OK tap is routed into onClick below.
        builder.setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only OK posts a RefreshGuestAccountClickedEvent; Cancel closes without an event.
            case Dialog.BUTTON_POSITIVE:
                Application.getInstance().getBus().post(new RefreshGuestAccountClickedEvent());
                break;
            default:
                break;
        }
    }
}
