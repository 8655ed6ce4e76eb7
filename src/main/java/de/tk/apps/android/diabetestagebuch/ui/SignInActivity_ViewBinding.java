/*
 * Binds SignInActivity's toolbar and title text from the source view and clears both on unbind. No
 * listeners are attached, and a second unbind throws.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class SignInActivity_ViewBinding implements Unbinder {
    private SignInActivity target;

    /**
     * Both lookups are required, so a layout without either id fails here at bind time.
     */
    public SignInActivity_ViewBinding(SignInActivity target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SignInActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTitleTextView = null;
    }
}
