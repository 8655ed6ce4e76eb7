package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.ResetClickedEvent;

/**
 * A Yes No dialog that asks the user for confirmation with two options only: YES or NO
 */
public final class YesNoDialog extends AlertDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Creates a simple confirmation dialog.
     *
     * @param savedInstanceState Saved instance state
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Absent keys read as 0, and a 0 id skips the title or message; the arguments bundle must
        // be set.
        int titleId = getArguments().getInt("arg_title_id");
        int messageId = getArguments().getInt("arg_message_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        builder.setPositiveButton(R.string.yes, this);
        // "No" has no listener, so it closes the dialog without posting anything.
        builder.setNegativeButton(R.string.no, null);

        return builder.create();
    }

    /**
     * Posts the user's confirmation to the event bus.
     *
     * @param dialog Dialog
     * @param which  Outcome
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only "Yes" produces a ResetClickedEvent; every other button value is ignored.
            case Dialog.BUTTON_POSITIVE:
                Application.getInstance().getBus().post(new ResetClickedEvent());
                break;
            default:
                break;
        }
    }
}
