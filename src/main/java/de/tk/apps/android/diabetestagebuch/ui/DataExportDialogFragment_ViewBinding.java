/*
 * Connects the password field of a DataExportDialogFragment to its onPasswordChanged method
 * through a TextWatcher, so the Done button is updated after each edit. The constructor attaches
 * the watcher. unbind, which is allowed only once, removes the watcher and drops the references.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class DataExportDialogFragment_ViewBinding implements Unbinder {

    private DataExportDialogFragment target;

    private View passwordView;
    private TextWatcher passwordWatcher;

    public DataExportDialogFragment_ViewBinding(final DataExportDialogFragment target, View source) {
        this.target = target;

        this.passwordView = Utils.findRequiredView(source, R.id.password, "method 'onPasswordChanged'");
        // Only afterTextChanged forwards to the fragment; the other two callbacks are left empty.
        this.passwordWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                target.onPasswordChanged();
            }
        };
        ((TextView)this.passwordView).addTextChangedListener(passwordWatcher);
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        ((TextView) passwordView).removeTextChangedListener(passwordWatcher);
        passwordWatcher = null;
        passwordView = null;
    }
}
