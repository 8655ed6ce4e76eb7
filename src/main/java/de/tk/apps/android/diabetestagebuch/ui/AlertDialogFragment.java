/*
 * Builds an AlertDialog whose title, custom layout, message and up to three buttons all come from
 * resource ids in the fragment arguments, where an id of 0 leaves that part out. Every button is
 * wired to this fragment's onClick, whose body is empty.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = AlertDialogFragment.class.getSimpleName();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so a caller that omits an argument gets the
        // same result as passing 0 explicitly.
        int titleId = getArguments().getInt("arg_title_id");
        int viewId = getArguments().getInt("arg_view_id");
        int messageId = getArguments().getInt("arg_message_id");
        int positiveButtonId = getArguments().getInt("arg_positive_button_id");
        int neutralButtonId = getArguments().getInt("arg_neutral_button_id");
        int negativeButtonId = getArguments().getInt("arg_negative_button_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (viewId != 0) {
            // With a custom layout the message is not set on the builder. It goes into the
            // layout's android.R.id.text1 view instead and is dropped silently if that view is
            // absent.
            View view = View.inflate(getActivity(), viewId, null);
            builder.setView(view);
            if (messageId != 0) {
                TextView textView = ButterKnife.findById(view, android.R.id.text1);
                if (textView != null) {
                    textView.setText(messageId);
                }
            }
        } else if (messageId != 0) {
            // Without a layout the builder's standard message area is used.
            builder.setMessage(messageId);
        }
        if (positiveButtonId != 0) {
            // Each button reuses this fragment as its listener, so onClick's which argument tells
            // the buttons apart.
            builder.setPositiveButton(positiveButtonId, this);
        }
        if (neutralButtonId != 0) {
            builder.setNeutralButton(neutralButtonId, this);
        }
        if (negativeButtonId != 0) {
            builder.setNegativeButton(negativeButtonId, this);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
