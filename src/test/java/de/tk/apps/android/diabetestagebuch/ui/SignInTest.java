/*
 * Robolectric tests of the sign-in screen, covering enabling the form, storing the session,
 * remember-me on the next start, the error dialogs, and timing when the screen is paused or
 * recreated during sign-in. They drive the activity through helpers inherited from AppTestBase.
 * They check the result through started intents, AccountManager and the stored preferences. Two
 * tests also register the test object on the app's event bus, so that onUserDataLoadedEvent counts
 * user-data loads in userDataLoads.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import de.tk.apps.android.diabetestagebuch.event.UserDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    @Test
    public void startShowsSignInAndSignInStoresTheSessionAndOpensDashboard() {
        SignInActivity activity = launch();
        EditText username = activity.findViewById(R.id.sign_in_username);
        // The button turns on only once both fields are filled, and a username of a single space
        // counts as empty again.
        assertFalse(activity.findViewById(R.id.sign_in_button).isEnabled());
        username.setText("anna");
        assertFalse(activity.findViewById(R.id.sign_in_button).isEnabled());
        ((EditText) activity.findViewById(R.id.sign_in_password)).setText("anna-pw");
        assertTrue(activity.findViewById(R.id.sign_in_button).isEnabled());
        username.setText(" ");
        assertFalse(activity.findViewById(R.id.sign_in_button).isEnabled());

        submit(activity, "anna", "anna-pw", false);
        assertStarts(DashboardActivity.class);
        assertTrue(activity.isFinishing());

        AccountManager accountManager = AccountManager.get(app());
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        // The account created for the session carries user data under this key, so the secret
        // lives with the account.
        assertNotNull(accountManager.getUserData(accounts[0], "de.tk.apps.android.diabetestagebuchauth.secret"));
        String storedToken = PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_token", null);
        // The token read through AppPreferences is 32 characters, but the raw value under
        // pref_token differs from it, so the token is not kept as plain text.
        assertEquals(32, AppPreferences.getToken(app()).length());
        assertNotEquals(AppPreferences.getToken(app()), storedToken);
        assertEquals("ROLE_GUEST", AppPreferences.getUserData(app()).getTkRole());
        // Likewise the role is readable through AppPreferences, while the raw pref_user_data
        // string never contains it in clear.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_user_data", "").contains("ROLE_GUEST"));
        assertFalse(AppPreferences.isRememberMe(app()));
    }

    /**
     * Counts UserDataLoadedEvent posts on the bus; tests wait on it instead of on the backend's
     * answer.
     */
    int userDataLoads;

    @Subscribe
    public void onUserDataLoadedEvent(UserDataLoadedEvent event) {
        userDataLoads++;
    }

    @Test
    public void signInDoneInTheBackgroundOpensTheDashboardOnReturn() {
        SignInActivity activity = launch();
        ActivityController<?> screen = screens.get(screens.size() - 1);
        Application.getInstance().getBus().register(this);
        synchronized (backend) {  // the backend answers only after the screen is left
            submit(activity, "anna", "anna-pw", false);
            screen.pause();
        }
        // The user data is still loaded while the screen is paused, but nothing is started and the
        // activity stays open until it is resumed.
        await(() -> userDataLoads == 1);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        screen.resume();
        assertStarts(DashboardActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenRecreatedWhileSigningInOpensOneDashboardPerLoad() {
        SignInActivity activity = launch();
        ActivityController<?> screen = screens.get(screens.size() - 1);
        Application.getInstance().getBus().register(this);
        submit(activity, "ben", "ben-pw", true);
        await(() -> AppPreferences.isRememberMe(app()));  // token stored, user data on its way
        screen.recreate();  // loads the user data once more
        // One load comes from the first screen and one from the recreated screen.
        await(() -> userDataLoads == 2);
        int dashboards = 0;
        // Drains every started intent and counts only the dashboards: one per load, so two here.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (DashboardActivity.class.getName().equals(next.getComponent().getClassName())) dashboards++;
        }
        assertEquals(2, dashboards);
    }

    @Test
    public void rememberedSessionSkipsTheFormOnTheNextStart() {
        signIn("ben", true);
        assertTrue(AppPreferences.isRememberMe(app()));

        launch();
        // With remember-me set, the stored session takes the user to the dashboard without showing
        // the form.
        assertStarts(DashboardActivity.class);
    }

    @Test
    public void withoutRememberMeTheNextStartAsksAgain() {
        signIn("ben", false);

        launch();
        // Runs the posted main-thread work first, so a pending start would show up before the
        // check that none happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Without remember-me the token is gone as well, not just the automatic forwarding.
        assertNull(AppPreferences.getToken(app()));
    }

    @Test
    public void rejectedSignInsShowTheirDialogs() {
        allowBrowsing();
        SignInActivity activity = launch();

        submit(activity, "anna", "wrong", false);
        // A wrong password gives the generic error dialog of exactly this class; assertSame would
        // fail for a subclass.
        assertSame(AlertDialogFragment.class, dialogTitled(activity, R.string.sign_in_error_title).getClass());

        submit(activity, "dora", "dora-pw", false);
        // Each of these accounts is answered with its own dialog, whose positive button opens the
        // matching web page.
        clickPositive(dialogTitled(activity, R.string.sign_in_error_not_registered_title));
        assertEquals(Urls.STANDALONE_SETUP_URL, started().getData());

        submit(activity, "emil", "emil-pw", false);
        clickPositive(dialogTitled(activity, R.string.sign_in_error_guest_account_expired_title));
        assertEquals(Urls.SESSION_TIMEOUT_URL, started().getData());

        // This account shows no dialog; it opens WebViewActivity directly, passing the page as a
        // string extra.
        submit(activity, "frida", "frida-pw", false);
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Urls.REGISTRATION_NOT_CONFIRMED_URL.toString(), page.getStringExtra("de.tk.apps.android.diabetestagebuch.extra.URL"));
        assertNull(activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG));

        // With no active network the sign-in stops at the network error dialog and no account is
        // created.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submit(activity, "anna", "anna-pw", false);
        dialogTitled(activity, R.string.network_error_title);
        assertEquals(0, AccountManager.get(app()).getAccountsByType(ACCOUNT_TYPE).length);
    }
}
