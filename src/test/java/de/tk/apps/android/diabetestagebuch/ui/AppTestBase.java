/*
 * Base for the screen tests. Before each test it starts a local backend on the port of the
 * `endpoint` system property and stops it after the test. It also tracks opened activities in a
 * static list, so finished screens, and screens left over from an earlier test's application, are
 * closed or dropped as the flow moves on. It offers polling waits that advance the main looper
 * alongside real time. On top of these it builds user flows, such as launching to the sign-in
 * screen, signing in and checking the next started activity. Most flows end by idling the main
 * looper, so posted UI work has run before the test asserts.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import stubs.BackendStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Backend stand-in and the ways a user moves through the app, for the screen tests. */
abstract class AppTestBase {

    static final String ACCOUNT_TYPE = "de.tk.apps.android.diabetestagebuch.auth";

    BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // The port comes from the same URI the app is configured with, so the app's requests reach
        // this backend.
        backend = BackendStub.start(URI.create(System.getProperty("endpoint")).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Static, so it outlives a test; `close` drops entries whose activity belongs to an earlier
     * test's application without closing them again.
     */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Starts a screen as the system does; ended screens are closed when the app moves on. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Closes the ended screens (all, for a fresh start); screens of earlier tests are dropped. */
    static void close(boolean all) {
        // An entry is removed if its application is not the current one. Otherwise it is removed
        // when `all` is set or the activity is finishing, and then `closed` runs first and always
        // returns true. Short-circuiting means `closed` is never called for entries that are kept
        // or belong to an older application.
        screens.removeIf(c -> c.get().getApplication() != app() || (all || c.get().isFinishing()) && closed(c));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void await(BooleanSupplier condition) {
        // A ten-second deadline; each pass takes about 20 ms (10 ms of looper time plus a 10 ms
        // sleep), so roughly 500 checks happen before the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));  // time passes on the screen too
            try {
                // The real sleep gives threads outside the main looper, such as network calls to
                // the backend, time to finish.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the condition while a refresh icon's rotation runs as frames would run it:
     * Robolectric draws none, and the screens end a refresh only when the rotation repeats.
     */
    static void awaitRefreshed(View icon, BooleanSupplier condition) {
        await(() -> {
            Animation rotation = icon.getAnimation();
            // Passing the current uptime steps the rotation forward, so its repeat callbacks fire
            // as they would on a drawn frame.
            if (rotation != null) rotation.getTransformation(SystemClock.uptimeMillis(), new Transformation());
            return condition.getAsBoolean();
        });
    }

    /** The next activity the app starts, waited for. */
    static Intent started() {
        // Only peeks here, so the intent is still there to be taken after the finished screens are
        // closed.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        close(false);
        // `getNextStartedActivity` removes the intent, so each call to `started` consumes exactly
        // one start.
        return shadowOf(app()).getNextStartedActivity();
    }

    static boolean closed(ActivityController<?> controller) {
        controller.close();
        return true;
    }

    static void assertStarts(Class<? extends Activity> screen) {
        // Compares class names of the started component, so it checks the target screen, not the
        // intent's extras.
        assertEquals(screen.getName(), started().getComponent().getClassName());
    }

    /** Starts the launcher as a user does, and the sign-in screen it hands over to. */
    static SignInActivity launch() {
        // A fresh start closes every tracked screen, so no earlier screen reacts to the sign-in
        // that follows.
        close(true);
        open(MainActivity.class, null);
        // The sign-in screen gets the exact intent the launcher started, extras included.
        return open(SignInActivity.class, started());
    }

    static void submit(SignInActivity activity, String user, String password, boolean rememberMe) {
        ((EditText) activity.findViewById(R.id.sign_in_username)).setText(user);
        ((EditText) activity.findViewById(R.id.sign_in_password)).setText(password);
        ((SwitchCompat) activity.findViewById(R.id.sign_in_remember_me)).setChecked(rememberMe);
        activity.findViewById(R.id.sign_in_button).performClick();
        // The click's posted work runs before the caller checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the form and waits for the dashboard. */
    static void signIn(String user, boolean rememberMe) {
        // The password is always the user name plus `-pw`; the export tests confirm with the same
        // form.
        submit(launch(), user, user + "-pw", rememberMe);
        assertStarts(DashboardActivity.class);
    }

    static DialogFragment dialogTitled(SignInActivity activity, int titleId) {
        await(() -> {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
            // The fragment can be found before its dialog is created, so both the title argument
            // and a non-null dialog are required before it counts.
            return dialog != null && dialog.getArguments().getInt("arg_title_id") == titleId && dialog.getDialog() != null;
        });
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
    }

    static void allowBrowsing() {
        // One resolvable activity is registered for each of the three URLs; without this, view
        // intents for them resolve to nothing and the app treats browsing as unavailable.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (android.net.Uri url : new android.net.Uri[] {Urls.STANDALONE_SETUP_URL, Urls.SESSION_TIMEOUT_URL, Urls.FEEDBACK_SURVEY_URL}) {
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, url), browser);
        }
    }

    static void clickPositive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
