/*
 * Checks the navigation drawer shared by the app's screens: which item starts which activity,
 * sign-out from the menu and on an expired token, and the survey dialog shown on start. Items are
 * triggered through the NavigationView's menu, and the main looper is advanced before the started
 * intent is read. The survey test steers the dialog only through default shared preferences: the
 * first start time, the start count, a time for asking again and a done flag.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.accounts.AccountManager;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import de.tk.apps.android.diabetestagebuch.event.RefreshRequestEvent;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.TokenCipher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {

    /**
     * Each call opens a new dashboard, so select starts from a fresh screen for every item.
     */
    static DashboardActivity dashboard() {
        return open(DashboardActivity.class, null);
    }

    static Menu drawer(BaseActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    static Intent select(int itemId) {
        drawer(dashboard()).performIdentifierAction(itemId, 0);
        // Advances the looper 300 ms instead of only idling, so work the selection posts with a
        // delay of up to that long has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return started();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndContactIsForInsurantsOnly() {
        signIn("anna", false);
        // The contact item is hidden for the first user and shown for the second.
        assertFalse(drawer(dashboard()).findItem(R.id.navigation_contact).isVisible());

        signIn("ben", false);
        assertTrue(drawer(dashboard()).findItem(R.id.navigation_contact).isVisible());
        // Pairs each drawer item with the activity it must start; the FAQ, legal notice and
        // privacy items all share WebViewActivity.
        Object[][] items = {
                {R.id.navigation_data_input, DataInputActivity.class},
                {R.id.navigation_evaluation, EvaluationActivity.class},
                {R.id.navigation_data_export, DataExportActivity.class},
                {R.id.navigation_data_import, DataImportActivity.class},
                {R.id.navigation_reminder, ReminderActivity.class},
                {R.id.navigation_glucometers, GlucometerListActivity.class},
                {R.id.navigation_contact, ContactActivity.class},
                {R.id.navigation_about, AboutActivity.class},
                {R.id.navigation_faq, WebViewActivity.class},
                {R.id.navigation_legal_notice, WebViewActivity.class},
                {R.id.navigation_privacy, WebViewActivity.class},
        };
        // Declared outside the loop so the last intent, the privacy one, can be checked for its
        // URL extra afterwards.
        Intent intent = null;
        for (Object[] item : items) {
            intent = select((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
        }
        assertEquals("file:///android_asset/www/privacy.html", intent.getStringExtra("de.tk.apps.android.diabetestagebuch.extra.URL"));
    }

    /**
     * A sign-out shows up as a MainActivity launch that clears the task, no account of the app's
     * type left, and token and user data gone from preferences.
     */
    static void assertSignedOut(Intent launcher) {
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // Comparing the whole flag value requires exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, launcher.getFlags());
        assertEquals(0, AccountManager.get(app()).getAccountsByType(ACCOUNT_TYPE).length);
        assertNull(AppPreferences.getToken(app()));
        assertNull(AppPreferences.getUserData(app()));
    }

    @Test
    public void signOutFromTheDrawerAndOnAnExpiredSession() {
        // On the about screen, which loads nothing that could still arrive after the sign out.
        signIn("anna", true);
        drawer(open(AboutActivity.class, null)).performIdentifierAction(R.id.navigation_sign_out, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSignedOut(started());

        signIn("anna", true);
        open(AboutActivity.class, null);
        // Stores an encrypted token holding "expired", which the refresh event then has to run
        // into; the test expects this to sign the user out like the menu item does.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("pref_token", TokenCipher.encryptToken(app(), "expired")).apply();
        Application.getInstance().getBus().post(new RefreshRequestEvent());
        assertSignedOut(started());
    }

    /** A fresh start of a drawer screen, and the survey dialog it shows, if any. */
    static DialogFragment survey() {
        close(true);
        // Returns null when no ChoiceDialog is shown on that start.
        return (DialogFragment) dashboard().getFragmentManager().findFragmentByTag(ChoiceDialog.TAG);
    }

    static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void surveyAfterFourteenDaysAndTenStarts() {
        allowBrowsing();
        signIn("anna", false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        long now = System.currentTimeMillis();
        // First start one minute short of 14 days ago and a count of 9, so the next start is the
        // tenth but too early.
        prefs.edit().putLong("pref_first_start", now - Duration.ofDays(14).toMillis() + 60000).putInt("pref_start_count", 9).apply();
        assertNull(survey());  // the tenth start, but not yet 14 days
        // Moving the first start back 15 days meets both conditions.
        prefs.edit().putLong("pref_first_start", now - Duration.ofDays(15).toMillis()).apply();

        click(survey(), DialogInterface.BUTTON_NEUTRAL);  // later: not again within 48 hours
        assertNull(survey());
        // Putting the ask-again time 49 hours back passes the 48-hour wait, so the dialog shows
        // again.
        prefs.edit().putLong("pref_survey_again", now - Duration.ofHours(49).toMillis()).apply();
        click(survey(), DialogInterface.BUTTON_NEGATIVE);  // no: never again
        assertNull(survey());

        // Removing the done flag undoes the earlier no, so the dialog shows once more.
        prefs.edit().remove("pref_survey_done").apply();
        click(survey(), DialogInterface.BUTTON_POSITIVE);  // now: the survey opens, never again
        assertEquals(Urls.FEEDBACK_SURVEY_URL, started().getData());
        assertNull(survey());
        // The test expects the count to be 10 after all the starts above, not one higher for each.
        assertEquals(10, AppPreferences.getStartCount(app()));
    }
}
