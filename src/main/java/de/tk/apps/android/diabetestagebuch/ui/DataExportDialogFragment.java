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
import de.tk.apps.android.diabetestagebuch.events.DataExportCancelClickedEvent;
import de.tk.apps.android.diabetestagebuch.events.DataExportDoneClickedEvent;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * Password prompt. Done passes a DataExportDoneClickedEvent with the typed text to the
 * application bus, and Cancel passes a DataExportCancelClickedEvent. DataExportActivity has a
 * handler for each type.
 */
public class DataExportDialogFragment extends AlertDialogFragment implements DialogInterface.OnClickListener {

    private AlertDialog dialog;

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
        TextInputLayout passwordTextInputLayout = ButterKnife.findById(content, R.id.password_layout);
        passwordEditText = ButterKnife.findById(content, R.id.password);
        passwordEditText.setSelectAllOnFocus(true);
        passwordEditText.setText(password);
        if (invalid) {
            passwordTextInputLayout.setError(getString(R.string.password_invalid));
        }
        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A missing title key reads as 0, and the dialog then has no title.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setView(content);
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setPositiveButton(R.string.done, this);
        dialog = builder.create();
        // Bound once the dialog exists, because the password watcher reaches its Done button.
        ButterKnife.bind(this, content);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist once the dialog is shown; Done starts disabled for an empty field.
        onPasswordChanged();
    }

    @OnTextChanged(R.id.password)
    void onPasswordChanged() {
        // Runs after every edit to the password field; the Done button is enabled only for
        // non-empty text.
        boolean enable = !TextUtils.isEmpty(passwordEditText.getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
    }

    @Override // DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The keyboard is hidden for either button before any event goes out.
        ViewUtils.hideSoftKeyboard(getActivity(), passwordEditText);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String text = passwordEditText.getText().toString();
                Application.getInstance().getBus().post(new DataExportDoneClickedEvent(text));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Application.getInstance().getBus().post(new DataExportCancelClickedEvent());
                break;
        }
    }
}
