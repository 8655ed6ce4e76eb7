/*
 * Shows an informational dialog whose data-import instructions contain a tappable "FAQ" link.
 * Tapping the link posts a LinkClickedEvent on the application bus. The link only becomes
 * clickable after the dialog is shown, when a show listener attaches a link movement method to the
 * message view.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.LinkClickedEvent;

public class DataImportInfoDialog extends DialogFragment {

    public static final String TAG = DataImportInfoDialog.class.getSimpleName();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.data_import_steps);
        // The string resource must contain "FAQ". Otherwise indexOf returns -1 and the span range
        // passed to setSpan is invalid.
        int faqStart = message.indexOf("FAQ");

        SpannableString spannable = new SpannableString(message);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The dialog itself does not navigate anywhere. Whatever subscribes to the bus
                // decides what the link opens.
                Application.getInstance().getBus().post(new LinkClickedEvent());
            }
        }, faqStart, faqStart + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.info);
        builder.setMessage(spannable);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        final AlertDialog dialog = builder.create();
        // The message view exists only once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                TextView textView = ButterKnife.findById(dialog, android.R.id.message);
                if (textView != null) {
                    // Without LinkMovementMethod the TextView does not deliver taps to
                    // ClickableSpan, so the link would not respond.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });

        return dialog;
    }
}
