/*
 * Binds SignInFragment's fields and forwards text edits and clicks to its handlers. Each of the
 * two input fields gets its own TextWatcher that calls the fragment after every change, and four
 * views get debounced click listeners. The watchers are kept in fields because a TextView can hold
 * several watchers and removal needs the same instance, while click listeners are just replaced by
 * null. The hint is the only optional lookup. unbind clears the fragment's fields, removes every
 * listener this class added, and throws if called a second time.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class SignInFragment_ViewBinding implements Unbinder {
    private SignInFragment target;

    private View usernameView;

    /**
     * Must be the exact instance passed to removeTextChangedListener in unbind, otherwise the
     * watcher would stay attached.
     */
    private TextWatcher usernameTextWatcher;

    private View passwordView;

    private TextWatcher passwordTextWatcher;

    private View signInButtonView;

    private View forgotPasswordView;

    private View signUpView;

    private View signInInfoView;

    /**
     * Required lookups fail immediately when an id is missing, with the quoted field and method
     * names in the error.
     */
    public SignInFragment_ViewBinding(final SignInFragment target, View view) {
        this.target = target;
        View username = Utils.findRequiredView(view, R.id.sign_in_username, "field 'mUsernameEditText' and method 'onUsernameTextChanged'");
        target.mUsernameEditText = Utils.castView(username, R.id.sign_in_username, "field 'mUsernameEditText'", EditText.class);
        this.usernameView = username;
        // Only afterTextChanged does any work. This matches the AFTER_TEXT_CHANGED callback
        // declared on the fragment's handler, which runs once the new text is in place.
        this.usernameTextWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                target.onUsernameTextChanged();
            }
        };
        ((TextView) username).addTextChangedListener(this.usernameTextWatcher);
        View password = Utils.findRequiredView(view, R.id.sign_in_password, "field 'mPasswordEditText' and method 'onPasswordTextChanged'");
        target.mPasswordEditText = Utils.castView(password, R.id.sign_in_password, "field 'mPasswordEditText'", EditText.class);
        this.passwordView = password;
        // A second, independent watcher for the password, so each field can be detached on its own
        // during unbind.
        this.passwordTextWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                target.onPasswordTextChanged();
            }
        };
        ((TextView) password).addTextChangedListener(this.passwordTextWatcher);
        // The remember-me switch gets no listener; its state is read only when sign-in is clicked.
        target.mRememberMeSwitch = Utils.findRequiredViewAsType(view, R.id.sign_in_remember_me, "field 'mRememberMeSwitch'", SwitchCompat.class);
        View signInButton = Utils.findRequiredView(view, R.id.sign_in_button, "field 'mButton' and method 'onSignInButtonClick'");
        // The same view is both the mButton field, whose enabled state the text handlers change,
        // and the click target.
        target.mButton = Utils.castView(signInButton, R.id.sign_in_button, "field 'mButton'", Button.class);
        this.signInButtonView = signInButton;
        signInButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onSignInButtonClick();
            }
        });
        // A plain findViewById, not a required lookup: if the layout lacks R.id.hint, mHintView
        // becomes null instead of failing, which SignInFragment checks before use.
        target.mHintView = view.findViewById(R.id.hint);
        View forgotPassword = Utils.findRequiredView(view, R.id.forgot_password, "method 'onForgotPasswordClick'");
        this.forgotPasswordView = forgotPassword;
        forgotPassword.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onForgotPasswordClick();
            }
        });
        View signUp = Utils.findRequiredView(view, R.id.sign_up, "method 'onSignUpClick'");
        this.signUpView = signUp;
        signUp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onSignUpClick();
            }
        });
        View signInInfo = Utils.findRequiredView(view, R.id.sign_in_info, "method 'onSignInInfoClick'");
        this.signInInfoView = signInInfo;
        signInInfo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onSignInInfoClick();
            }
        });
    }

    /**
     * After the null check, target is nulled first, so any later call throws before touching
     * fields or views.
     */
    @Override
    public void unbind() {
        SignInFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUsernameEditText = null;
        target.mPasswordEditText = null;
        target.mRememberMeSwitch = null;
        target.mButton = null;
        target.mHintView = null;

        ((TextView) usernameView).removeTextChangedListener(usernameTextWatcher);
        // The watcher was removed just above using the same instance that was added; only then are
        // both references dropped.
        usernameTextWatcher = null;
        usernameView = null;
        ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
        passwordTextWatcher = null;
        passwordView = null;
        // The four click listeners have no stored instance to match, so each is cleared by setting
        // null.
        signInButtonView.setOnClickListener(null);
        signInButtonView = null;
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
        signUpView.setOnClickListener(null);
        signUpView = null;
        signInInfoView.setOnClickListener(null);
        signInInfoView = null;
    }
}
