/*
 * Drives sign-in over the Otto event bus. A login action builds a Basic Authorization value and
 * posts a token request. The token reply yields an account secret and a token stored in
 * preferences, and a user-data request then completes the flow by opening the dashboard.
 * SignInUiEventHandler takes user actions only between onResume and onPause, while
 * SignInEventHandler takes results from first need until onDestroy. Both handlers and the
 * lifecycle methods share the dialog and flag fields, and subclasses decide through
 * onAccountStatusReceived what to do with the account status of a refused login.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import de.tk.apps.android.diabetestagebuch.events.ErrorEvent;
import de.tk.apps.android.diabetestagebuch.events.LoadTokenEvent;
import de.tk.apps.android.diabetestagebuch.event.LoadUserDataEvent;
import de.tk.apps.android.diabetestagebuch.events.LoginEvent;
import de.tk.apps.android.diabetestagebuch.events.UnauthorizedEvent;
import de.tk.apps.android.diabetestagebuch.event.RefreshGuestAccountClickedEvent;
import de.tk.apps.android.diabetestagebuch.event.RegisterNowClickedEvent;
import de.tk.apps.android.diabetestagebuch.event.RetryClickedEvent;
import de.tk.apps.android.diabetestagebuch.events.TokenEvent;
import de.tk.apps.android.diabetestagebuch.event.UserDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.events.LoadKeepAliveTokenEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.TokenDTO;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.TokenCipher;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * Base sign-in screen. It keeps one tracked dialog and two bus handlers, and subclasses react to
 * the account status.
 */
@SuppressLint("Registered")
public abstract class BaseSignInActivity extends AppCompatActivity {

    /**
     * Receives token, user-data, error and unauthorized results. It is null until a sign-in starts
     * or a recreated activity restores one.
     */
    private SignInEventHandler eventHandler;

    /**
     * Receives user actions; onResume replaces this reference with a new handler each time.
     */
    private SignInUiEventHandler uiEventHandler;

    /**
     * Tracks the one dialog shown under AlertDialogFragment.TAG. startSignIn treats null as "no
     * progress dialog yet".
     */
    DialogFragment dialogFragment;

    /**
     * The remember-me choice of the last login. It is saved across recreation and written to
     * preferences only after a Registered token arrives.
     */
    private boolean rememberMe;

    /**
     * True once a login request is posted; onCreate reads the saved value to decide whether a
     * result handler is needed.
     */
    private boolean signingIn;

    /**
     * True between onResume and onPause; openDashboard checks it before starting an activity.
     */
    private boolean resumed;

    /**
     * Set when the dashboard was requested while paused; onResume acts on it.
     */
    private boolean pendingDashboard;


    /**
     * Shows whatever dialogFragment currently holds, so callers assign the field first.
     */
    final void showDialog() {
        // Replacing by tag keeps at most one such dialog on screen.
        ViewUtils.replaceFragmentByTag(getFragmentManager(), dialogFragment, AlertDialogFragment.TAG);
    }

    /**
     * Removes the tagged dialog but leaves dialogFragment set, so a later startSignIn will not
     * show progress while the field is non-null.
     */
    final void dismissDialog() {
        ViewUtils.removeFragmentByTag(getFragmentManager(), AlertDialogFragment.TAG);
    }


    /**
     * Builds a non-cancelable progress dialog from resource ids in the argument bundle and makes
     * it the tracked dialog.
     */
    private void showProgress() {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.sign_in);
        args.putInt("arg_view_id", R.layout.dialog_progress);
        args.putInt("arg_message_id", R.string.please_wait);

        dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setCancelable(false);

        showDialog();
    }

    /**
     * Same pattern with a cancelable general error message and an OK button.
     */
    private void showError() {
        Bundle args = new Bundle();
        args.putInt("arg_message_id", R.string.error_general);
        args.putInt("arg_positive_button_id", android.R.string.ok);

        dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setCancelable(true);

        showDialog();
    }


    // request user data
    private void startSignIn() {
        // Shows progress only when no dialog is tracked, so a progress dialog that is already up
        // is not stacked again.
        if (dialogFragment == null) {
            showProgress();
        }

        // The handler is created and registered once and stays until onDestroy.
        if (eventHandler == null) {
            eventHandler = new SignInEventHandler(this);
            Application.getInstance().getBus().register(eventHandler);
        }

        // Posted after the handler is registered, because Otto delivers on post and even an
        // immediate reply must reach eventHandler.
        Application.getInstance().getBus().post(new LoadUserDataEvent());
    }

    private void openDashboard() {
        // Starting an activity while paused is deferred until onResume. The flags make the
        // dashboard the only task entry, with no way back to sign-in.
        if (resumed) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            pendingDashboard = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored token with remember-me set resumes sign-in directly. Otherwise all preferences
        // are wiped.
        if (AppPreferences.isRememberMe(this) && AppPreferences.getToken(this) != null) {
            startSignIn();
        } else {
            // With the token gone, a later ErrorEvent or UnauthorizedEvent takes the no-token
            // branch.
            AppPreferences.clearPreferences(this);
        }

        // Read after the remember-me check, so a saved signingIn only matters when startSignIn
        // above did not already register a handler.
        if (savedInstanceState != null) {
            rememberMe = savedInstanceState.getBoolean("remember_me");
            signingIn = savedInstanceState.getBoolean("signing_in");
        }

        // A sign-in still running when the activity was recreated needs a handler again to receive
        // its results.
        if (signingIn && eventHandler == null) {
            // The null check avoids a second registration when startSignIn above already made one.
            eventHandler = new SignInEventHandler(this);
            Application.getInstance().getBus().register(eventHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before the pending check below, because openDashboard starts the activity
        // only while resumed is true.
        resumed = true;

        // A fresh UI handler is registered on every resume and removed in onPause, so UI events
        // are only taken while in the foreground.
        uiEventHandler = new SignInUiEventHandler(this);
        Application.getInstance().getBus().register(uiEventHandler);

        // Reached when user data arrived while paused. openDashboard now starts the dashboard, and
        // finish ends this screen, which onUserDataLoadedEvent skipped.
        if (pendingDashboard) {
            openDashboard();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared at once, so any result arriving while paused defers the dashboard instead of
        // starting it.
        resumed = false;

        if (uiEventHandler != null) {
            Application.getInstance().getBus().unregister(uiEventHandler);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // dialogFragment is not saved, so after recreation it starts as null.
        outState.putBoolean("remember_me", rememberMe);
        outState.putBoolean("signing_in", signingIn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The result handler outlives onPause so results arriving in the background are still
        // handled. That is why openDashboard can defer.
        if (eventHandler != null) {
            Application.getInstance().getBus().unregister(eventHandler);
        }
    }


    /**
     * Called with the account status from an unauthorized reply when no token is stored;
     * subclasses decide what to show.
     */
    abstract void onAccountStatusReceived(String accountStatus);


    /**
     * Handles sign-in results on the bus.
     */
    private final class SignInEventHandler {

        /**
         * The activity that created this handler, used for preference lookups.
         */
        private final Context context;


        SignInEventHandler(Context context) {
            this.context = context;
        }


        @com.squareup.otto.Subscribe
        public final void onTokenLoadedEvent(TokenEvent event) {
            TokenDTO tokenDTO = event.token;

            // add auth account
            String secret = TokenCipher.createSecret();
            // The account is named after the app label, so there is one fixed account name per
            // install.
            String accountName = getString(R.string.app_name);
            Account authAccount = new Account(accountName, "de.tk.apps.android.diabetestagebuch.auth");
            AccountManager accountManager = AccountManager.get(BaseSignInActivity.this);
            // addAccountExplicitly returns false when the account already exists. The new secret
            // then goes to the first account of that type.
            if (accountManager.addAccountExplicitly(authAccount, null, null)) {
                accountManager.setUserData(authAccount, "de.tk.apps.android.diabetestagebuchauth.secret", secret);
            } else {
                Account[] accounts = accountManager.getAccountsByType("de.tk.apps.android.diabetestagebuch.auth");
                // If no account of the type exists either, the secret is not stored and sign-in
                // goes on.
                if (accounts.length != 0) {
                    accountManager.setUserData(accounts[0], "de.tk.apps.android.diabetestagebuchauth.secret", secret);
                }
            }

            // Only the "Registered" status proceeds. Any other status ends in the general error.
            if (!TextUtils.equals(tokenDTO.getAccountStatus(), "Registered")) {
                // The secret was already stored above, so a refused status still leaves the
                // account with a fresh secret.
                showError();
            } else {
                String token = tokenDTO.getToken();

                // update token preference
                SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(BaseSignInActivity.this);
                String encryptedToken = TokenCipher.encryptToken(BaseSignInActivity.this, token);
                // An empty encryption result leaves the stored token unchanged.
                if (!TextUtils.isEmpty(encryptedToken)) {
                    // apply writes to disk in the background, but the in-memory preferences
                    // already hold the new token when startSignIn runs.
                    appPrefs.edit()
                            .putString("pref_token", encryptedToken)
                            .apply();
                }

                // store 'rememberMe' option
                if (rememberMe) {
                    // Only true is written here; an unchecked box leaves the stored value as it
                    // is.
                    PreferenceManager.getDefaultSharedPreferences(BaseSignInActivity.this)
                            .edit()
                            .putBoolean("pref_remember_me", true)
                            .apply();
                }

                // With the token stored, loading user data completes the sign-in.
                startSignIn();
            }
        }

        @com.squareup.otto.Subscribe
        public final void onUserDataLoadedEvent(UserDataLoadedEvent event) {
            // Runs for both a fresh login and the remember-me path from onCreate, since both end
            // in startSignIn.
            dismissDialog();

            openDashboard();
            // While paused, onResume opens the dashboard and finishes.
            if (!pendingDashboard) {
                finish();
            }
        }


        @com.squareup.otto.Subscribe
        public final void onErrorEvent(ErrorEvent event) {
            // A stored token means the token step already succeeded, so only the user-data load is
            // offered again.
            if (!TextUtils.isEmpty(AppPreferences.getToken(context))) {
                // there's a token already, so display a retry dialog
                Bundle args = new Bundle();
                args.putInt("arg_message_id", R.string.user_data_error_msg);

                dialogFragment = new RetryDialog();
                dialogFragment.setArguments(args);
                dialogFragment.setCancelable(false);
                showDialog();

                // Cleared after showing so the next startSignIn, triggered by retry, shows a fresh
                // progress dialog.
                dialogFragment = null;

            } else if (event.isNetworkError()) {
                // With no token and a network failure, a cancelable network message replaces the
                // progress dialog, and the user can log in again.
                Bundle args = new Bundle();
                args.putInt("arg_title_id", R.string.network_error_title);
                args.putInt("arg_message_id", R.string.network_error_msg);
                args.putInt("arg_positive_button_id", android.R.string.ok);

                dialogFragment = new AlertDialogFragment();
                dialogFragment.setArguments(args);
                dialogFragment.setCancelable(true);
                showDialog();

            } else {
                showError();
            }
        }

        @com.squareup.otto.Subscribe
        public final void onUnauthorizedEvent(UnauthorizedEvent event) {
            // No stored token means the login itself was refused, so the status from the reply
            // body goes to the subclass.
            if (TextUtils.isEmpty(AppPreferences.getToken(context))) {
                // The payload must be a TokenDTO, or the cast throws.
                String accountStatus = ((TokenDTO) event.body).getAccountStatus();
                onAccountStatusReceived(accountStatus);

            } else {
                // A stored token was rejected, so preferences are cleared and the dialog closes.
                AppPreferences.clearPreferences(context);
                dismissDialog();
            }
        }
    }


    /**
     * Handles user actions on the bus while the screen is in the foreground.
     */
    private final class SignInUiEventHandler {

        private final Context context;


        SignInUiEventHandler(Context context) {
            this.context = context;
        }


        @com.squareup.otto.Subscribe
        public final void onLoginEvent(LoginEvent event) {
            // When offline, the error dialog is shown and no request is sent.
            if (!DeviceUtils.isNetworkConnected(context)) {
                Bundle args = new Bundle();
                args.putInt("arg_title_id", R.string.network_error_title);
                args.putInt("arg_message_id", R.string.network_error_msg);
                args.putInt("arg_positive_button_id", android.R.string.ok);

                dialogFragment = new AlertDialogFragment();
                dialogFragment.setArguments(args);
                dialogFragment.setCancelable(true);
                showDialog();

            } else {
                // The old handler is replaced so only one handler receives the results of this
                // attempt.
                if (eventHandler != null) {
                    Application.getInstance().getBus().unregister(eventHandler);
                }
                eventHandler = new SignInEventHandler(context);
                Application.getInstance().getBus().register(eventHandler);

                // prepare 'Authorization' header value
                String token;
                // TextUtils.isEmpty is true for both null and "", so either selects the user name
                // and password form.
                if (TextUtils.isEmpty(event.authCode)) {
                    // sign in with user name and password
                    String login = event.username + ":" + event.password;
                    // "user:pw" becomes "Basic dXNlcjpwdw==". NO_WRAP keeps the header on one
                    // line.
                    token = "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
                } else {
                    // sign in with an authorization code
                    String login = "OAuthAuthorizationCode" + ":" + event.authCode;
                    // Same Basic encoding, with the fixed prefix in the user position and the code
                    // as the password. getBytes uses the platform charset, which is UTF-8 on
                    // Android.
                    token = "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
                }

                // Set before posting, so onTokenLoadedEvent, which may run during post, reads this
                // attempt's choice.
                rememberMe = event.rememberMe;
                // The event type posted depends on the remember-me choice.
                if (rememberMe) {
                    Application.getInstance().getBus().post(new LoadKeepAliveTokenEvent(token));
                } else {
                    Application.getInstance().getBus().post(new LoadTokenEvent(token));
                }

                // Saved in onSaveInstanceState so a recreated activity registers a handler again.
                signingIn = true;
                // This becomes the tracked dialog, so a later startSignIn finds the field set and
                // adds no second progress dialog.
                showProgress();
            }
        }

        @com.squareup.otto.Subscribe
        public final void onRetryClickedEvent(RetryClickedEvent event) {
            // Skips the login step and reloads user data with the stored token.
            startSignIn();
        }

        @com.squareup.otto.Subscribe
        public final void onRegisterNowClickedEvent(RegisterNowClickedEvent event) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Urls.STANDALONE_SETUP_URL);
            // Without an activity to open the URL, a toast is shown instead.
            if (DeviceUtils.canResolveIntent(context, intent)) {
                startActivity(intent);
            } else {
                Toast.makeText(context, R.string.no_browser_available, Toast.LENGTH_LONG)
                        .show();
            }
        }

        @com.squareup.otto.Subscribe
        public final void onRefreshGuestAccountClickedEvent(RefreshGuestAccountClickedEvent event) {
            // Same pattern as the register-now handler, using the session-timeout address.
            Intent intent = new Intent(Intent.ACTION_VIEW, Urls.SESSION_TIMEOUT_URL);
            if (DeviceUtils.canResolveIntent(context, intent)) {
                startActivity(intent);
            } else {
                Toast.makeText(context, R.string.no_browser_available, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

}
