/*
 * Collects a username and password and keeps the sign-in button's enabled state in step with both
 * fields. On sign-in, it posts a LoginEvent on the application's bus rather than signing in
 * itself. The other links open the forgot-password and registration pages in an external browser,
 * or an info page bundled in assets inside WebViewActivity. Before Urls.CUTOFF_DATE a hint view is
 * shown, matching the title change in SignInActivity.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import de.tk.apps.android.diabetestagebuch.events.LoginEvent;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

public class SignInFragment extends Fragment {
    @BindView(R.id.sign_in_button)
    Button mButton;
    /**
     * Bound optionally, so it is null when the layout has no hint view.
     */
    @BindView(R.id.hint)
    View mHintView;
    @BindView(R.id.sign_in_password)
    EditText mPasswordEditText;
    @BindView(R.id.sign_in_remember_me)
    SwitchCompat mRememberMeSwitch;
    @BindView(R.id.sign_in_username)
    EditText mUsernameEditText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_sign_in, container, false);
        ButterKnife.bind(this, inflate);
        // The null check covers layouts without R.id.hint. Visibility 0 is View.VISIBLE, and after
        // the cutoff the hint keeps its layout visibility.
        if (new org.joda.time.DateTime().isBefore(Urls.CUTOFF_DATE) && this.mHintView != null) {
            this.mHintView.setVisibility(0);
        }
        return inflate;
    }

    /**
     * Both text handlers run the same check, because the button's state depends on both fields and
     * either one can change.
     */
    @OnTextChanged(value = R.id.sign_in_username, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onUsernameTextChanged() {
        ViewUtils.setEnabledIfFieldsFilled(this.mButton, this.mUsernameEditText, this.mPasswordEditText);
    }

    @OnTextChanged(value = R.id.sign_in_password, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onPasswordTextChanged() {
        ViewUtils.setEnabledIfFieldsFilled(this.mButton, this.mUsernameEditText, this.mPasswordEditText);
    }

    @OnClick(R.id.sign_in_button)
    void onSignInButtonClick() {
        // The keyboard is hidden before the event is posted.
        ViewUtils.hideSoftKeyboard(getActivity(), getView());
        String username = ViewUtils.getTrimmedText(this.mUsernameEditText);
        String password = ViewUtils.getTrimmedText(this.mPasswordEditText);
        boolean isChecked = this.mRememberMeSwitch.isChecked();
        // Whatever subscribes to LoginEvent on this bus performs the sign-in; the values are
        // trimmed, and the remember-me state is read at click time.
        Application.getInstance().getBus().post(new LoginEvent(username, password, isChecked));
    }

    @OnClick(R.id.forgot_password)
    void onForgotPasswordClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Urls.FORGOT_CREDENTIALS_URL);
        // startActivity would throw ActivityNotFoundException if no app handled ACTION_VIEW for
        // this URL, so a toast is shown instead.
        if (DeviceUtils.canResolveIntent(getActivity(), intent)) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.no_browser_available, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.sign_up)
    void onSignUpClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Urls.REGISTRATION_URL);
        if (DeviceUtils.canResolveIntent(getActivity(), intent)) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.no_browser_available, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.sign_in_info)
    void onSignInInfoClick() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
        // The title extra is a string resource id, an int, not the text itself.
        intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.sign_in_info);
        // The page is loaded from the app's bundled assets under www, so it needs no network and
        // no resolve check.
        intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL", "file:///android_asset/www/info.html");
        startActivity(intent);
    }
}
