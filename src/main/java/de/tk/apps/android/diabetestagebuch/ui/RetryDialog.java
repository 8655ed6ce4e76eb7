/*
 * Shows an alert whose only button is Retry, built from optional title and message ids in the
 * arguments, and reports a Retry tap as a RetryClickedEvent on the application bus.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.RetryClickedEvent;

/**
 * Dialog with a single Retry button that posts a RetryClickedEvent; title and message ids are
 * optional.
 */
public final class RetryDialog extends AlertDialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt without a default yields 0 for a missing key, and the checks below treat 0 as no
        // title or no message.
        int titleId = getArguments().getInt("arg_title_id");
        int messageId = getArguments().getInt("arg_message_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        // No negative button is set, so Retry is the only button the dialog offers.
        builder.setPositiveButton(R.string.retry, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                Application.getInstance().getBus().post(new RetryClickedEvent());
                break;

            default:
                break;
        }
    }
}
