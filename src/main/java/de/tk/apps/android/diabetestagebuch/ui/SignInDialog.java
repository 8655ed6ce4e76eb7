/*
 * Shows a Cancel/sign-in alert from optional title and message ids in the arguments; tapping the
 * sign-in button posts a SignInEvent on the application bus, while Cancel only dismisses because
 * it has no listener.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.SignInEvent;

/**
 * Asks user to sign in
 */
public final class SignInDialog extends AlertDialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing id reads as 0, and 0 suppresses the title or the message.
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
        builder.setPositiveButton(R.string.button_sign_in_tk, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only the positive button has a listener attached, so this is the one case that
            // reaches onClick and posts.
            case Dialog.BUTTON_POSITIVE:
                Application.getInstance().getBus().post(new SignInEvent());
                break;
            default:
                break;
        }
    }
}
