package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.EventMarker;
import de.tk.apps.android.diabetestagebuch.events.MessageEvent;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * Password prompt. Done passes a MessageEvent with the typed text to the application bus, and
 * Cancel passes an EventMarker. DataExportActivity has a handler for each type.
 */
public class DataExportDialogFragment extends AlertDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG2 = DataExportDialogFragment.class.getSimpleName();

    private b dialog;

    private EditText passwordEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt("arg_title_id", 0);
        // Written by DataExportFragment.showPasswordDialog: the last submitted password and
        // whether to show the invalid-password error.
        String password = getArguments().getString("arg_password");
        boolean invalid = getArguments().getBoolean("arg_is_error");
        // content
        View content = View.inflate(getActivity(), R.layout.dialog_data_export, null);
        TextInputLayout passwordTextInputLayout = (TextInputLayout) ButterKnife.a(content, R.id.password_layout);
        passwordEditText = (EditText) ButterKnife.a(content, R.id.password);
        passwordEditText.setSelectAllOnFocus(true);
        passwordEditText.setText(password);
        if (invalid) {
            passwordTextInputLayout.setError(getString(R.string.password_invalid));
        }
        // create dialog
        b.a_2 builder = new b.a_2(getActivity());
        // A missing title key reads as 0, and the dialog then has no title.
        if (titleId != 0) {
            builder.a(titleId);
        }
        builder.a(content);
        builder.b(android.R.string.cancel, this);
        builder.a(R.string.done, this);
        dialog = builder.a();
        return dialog;
    }

    @OnTextChanged(R.id.password)
    void onPasswordChanged() {
        // Runs after every edit to the password field; the control reached through dialog.a.n is
        // enabled only for non-empty text.
        boolean enable = !TextUtils.isEmpty(passwordEditText.getText());
        dialog.a.n.setEnabled(enable);
    }

    @Override // DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The keyboard is hidden for either button before any event goes out.
        ViewUtils.hideSoftKeyboard(getActivity(), passwordEditText);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String text = passwordEditText.getText().toString();
                Application.getInstance().getBus().c(new MessageEvent(text));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Application.getInstance().getBus().c(new EventMarker());
                break;
        }
    }
}
