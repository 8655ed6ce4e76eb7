/*
 * Base for the app's drawer screens. It binds the shared toolbar, drawer and coordinator views,
 * sets up the navigation drawer according to the subclass's getNavigationItemId, and moves to
 * another screen when a drawer item is chosen. Each time it is created, it also counts app starts
 * in the default shared preferences and decides whether to show a feedback survey dialog. While
 * resumed, an inner EventSubscriber listens on the application bus for unauthorized, refresh and
 * survey-button events. Subclasses must call setContentView(int) in onCreate, so the views are
 * bound before onPostCreate uses them.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import de.tk.apps.android.diabetestagebuch.events.SurveyDialogClickEvent;
import de.tk.apps.android.diabetestagebuch.events.ErrorEvent;
import de.tk.apps.android.diabetestagebuch.events.UnauthorizedEvent;
import de.tk.apps.android.diabetestagebuch.event.LoadUserDataEvent;
import de.tk.apps.android.diabetestagebuch.event.RefreshRequestEvent;
import de.tk.apps.android.diabetestagebuch.event.LoadGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import retrofit.RetrofitError;

@SuppressLint({"Registered"})
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;

    // Holds the snackbar shown most recently; each show replaces it.
    Snackbar snackbar;

    // Created in onCreate on the main thread; it delays drawer navigation until after the drawer
    // has started closing.
    private Handler handler;
    InputMethodManager inputMethodManager;
    // A separate object, so the bus only sees its @Subscribe methods; it is registered in onResume
    // and unregistered in onPause.
    private EventSubscriber eventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        eventHandler = new EventSubscriber(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Save first start time
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains("pref_first_start")) {
            // Written only when the key is absent, so it keeps the first recorded start across all
            // later creations and anchors the 14-day survey rule.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("pref_first_start", System.currentTimeMillis()).apply();
        }

        // The whole start-counting and survey block is skipped once pref_survey_done is true. The
        // survey's negative button sets it, and so does the positive button after the link opens.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_survey_done", false)) {
            // Save current start time and count the start
            final long currentTime = System.currentTimeMillis();
            // A start counts only if at least 1800000 ms (30 minutes) have passed since the last
            // counted start and getStartCount reports fewer than 10. pref_last_start defaults to
            // 0, so the first start always passes the time test. Example: starts at 10:00, 10:20
            // and 10:31 count as two starts, at 10:00 and 10:31.
            if (currentTime - PreferenceManager.getDefaultSharedPreferences(this).getLong("pref_last_start", 0) >= 1800000L
                    && AppPreferences.getStartCount(this) < 10) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putLong("pref_last_start", System.currentTimeMillis()).apply();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Read, add one, write back; a missing key starts from 0.
                int startCount = preferences.getInt("pref_start_count", 0);
                preferences.edit().putInt("pref_start_count", startCount + 1).apply();
            }

            // Show survey dialog
            if (PreferenceManager.getDefaultSharedPreferences(this).contains("pref_survey_again")) {
                // This key exists only after the user chose the neutral (later) button, and then
                // it replaces the first-start rule.
                final long surveyAgainSince = PreferenceManager.getDefaultSharedPreferences(this)
                        .getLong("pref_survey_again", System.currentTimeMillis());
                // More than 172800000 ms (2 days) must pass: choosing later on Monday at noon
                // allows the dialog again on starts after Wednesday noon. Showing writes nothing,
                // so each later creation checks again and may show it again.
                if (currentTime - surveyAgainSince > 172800000L) {
                    showSurveyDialog();
                }
            } else {
                final long firstStartTime = PreferenceManager.getDefaultSharedPreferences(this)
                        .getLong("pref_first_start", System.currentTimeMillis());
                // More than 1209600000 ms (14 days) since the first start and at least 10 counted
                // starts are needed. The default above never applies, because pref_first_start was
                // written earlier in this method.
                if (currentTime - firstStartTime > 1209600000L
                        && AppPreferences.getStartCount(this) >= 10) {
                    showSurveyDialog();
                }
            }
        }
    }

    // Only this overload binds views, so a subclass that sets its layout another way leaves
    // mToolbar, mDrawerLayout and mCoordinatorLayout unbound.
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // View injection with Butter Knife
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Setup the toolbar
        setupToolbar();

        // Initialize drawer layout and drawer view
        if (getNavigationItemId() == -1) {
            // -1 is the default and marks a screen without its own drawer entry; the drawer is
            // locked shut so it cannot be swiped open.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // Make the status bar transparent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            // Listen to drawer events
            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Hides any open soft keyboard once the drawer is fully open.
                    inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                }
            });

            // Retrieve navigation view
            NavigationView navigationView = findViewById(R.id.navigation_view);

            // Set the listener
            navigationView.setNavigationItemSelectedListener(this);

            // Get menu from navigation view
            Menu navigationMenu = navigationView.getMenu();

            // Show contact menu item only for the insurant role
            if (TextUtils.equals(AppPreferences.getUserData(this).getTkRole(), "ROLE_INSURANT")) {
                // The entry is made visible only for this role. TextUtils.equals returns false
                // rather than throwing when the role is null.
                navigationMenu.findItem(R.id.navigation_contact).setVisible(true);
            }

            // Get current menu item
            MenuItem currentMenuItem = navigationMenu.findItem(getNavigationItemId());
            // If the subclass's id is not in the menu, nothing is checked and the title stays as
            // it was.
            if (currentMenuItem != null) {
                // Select the current item explicitly
                currentMenuItem.setChecked(true);

                // Use the item's title as the activity title
                setTitle(currentMenuItem.getTitle());
            }
        }

        // Fade in the content when started without animation
        if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION) {
            // The test is equality, not a bit check, so the fade runs only when
            // FLAG_ACTIVITY_NO_ANIMATION is the intent's only flag. The content then goes from
            // transparent to opaque over 300 ms.
            final View view = findViewById(R.id.main_content);
            if (view != null) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(300L);
            }
        }
    }

    @Override
    protected void onResume() {
        // Registration here and unregistration in onPause must stay paired, so events reach this
        // screen only while it is in the foreground.
        super.onResume();
        // Register ourselves so we receive Eventbus messages
        Application.getInstance().getBus().register(eventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is about to be closed
        Application.getInstance().getBus().unregister(eventHandler);
    }

    @Override
    public void onBackPressed() {
        // When the drawer is visible, close it when the back button is pressed instead of
        // closing the Activity
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is the drawer icon set in setupToolbar, and it toggles the drawer; the item
                // is reported as handled even when there is no drawer.
                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        // Open the drawer at the start edge
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Subclasses return their drawer menu item id. The default -1 locks the drawer, and
    // setupToolbar then adds no drawer icon.
    protected int getNavigationItemId() {
        return -1;
    }

    // Message for showDefaultSnackbar. The default 0 is not a string resource, so a subclass that
    // can reach showDefaultSnackbar, including through the offline refresh path, must override
    // this.
    protected int getSnackbarMessageId() {
        return 0;
    }

    protected final void showDefaultSnackbar() {
        snackbar = Snackbar.make(mCoordinatorLayout, getSnackbarMessageId(), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    protected final void showSnackbar(int stringId) {
        snackbar = Snackbar.make(mCoordinatorLayout, stringId, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    // Checks the tapped item and closes the drawer right away. Choosing the current screen's item
    // stops there. Otherwise navigation runs 300 ms later on the handler, so the close animation
    // is not cut off. Returning true keeps the item shown as selected.
    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Set item in checked state
        menuItem.setChecked(true);

        // Close drawer
        mDrawerLayout.closeDrawers();

        final int itemId = menuItem.getItemId();

        // Check if user wants to go to the same activity they're already in
        if (itemId == getNavigationItemId()) {
            return true;
        }

        // Have a small delay to allow the drawer to close first
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Open the selected destination
                switch (itemId) {
                    // Most destinations go to ViewUtils.startActivityAndFinish with this activity.
                    // Sign-out instead runs signOut, which restarts MainActivity in a cleared
                    // task.
                    case R.id.navigation_dashboard:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, DashboardActivity.class));
                        break;
                    case R.id.navigation_data_input:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, DataInputActivity.class));
                        break;
                    case R.id.navigation_evaluation:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, EvaluationActivity.class));
                        break;
                    case R.id.navigation_data_export:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, DataExportActivity.class));
                        break;
                    case R.id.navigation_data_import:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, DataImportActivity.class));
                        break;
                    case R.id.navigation_reminder:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, ReminderActivity.class));
                        break;
                    case R.id.navigation_glucometers:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, GlucometerListActivity.class));
                        break;
                    case R.id.navigation_sign_out:
                        signOut();
                        break;
                    case R.id.navigation_faq:
                        // The web entries all use WebViewActivity and differ only in three extras:
                        // the drawer item id, a title string resource and the URL.
                        Intent faq = new Intent(BaseActivity.this, WebViewActivity.class);
                        faq.putExtra("de.tk.apps.android.diabetestagebuch.extra.DRAWER_ITEM_ID", R.id.navigation_faq);
                        faq.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_faq);
                        faq.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL",
                                "https://www.health-insurer.example/mobile/apps/diary/faq/701336");
                        ViewUtils.startActivityAndFinish(BaseActivity.this, faq);
                        break;
                    case R.id.navigation_contact:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, ContactActivity.class));
                        break;
                    case R.id.navigation_legal_notice:
                        Intent legal = new Intent(BaseActivity.this, WebViewActivity.class);
                        legal.putExtra("de.tk.apps.android.diabetestagebuch.extra.DRAWER_ITEM_ID",
                                R.id.navigation_legal_notice);
                        legal.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_legal_notice);
                        legal.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL",
                                "https://www.health-insurer.example/mobile/imprint/8014");
                        ViewUtils.startActivityAndFinish(BaseActivity.this, legal);
                        break;
                    case R.id.navigation_privacy:
                        Intent privacy = new Intent(BaseActivity.this, WebViewActivity.class);
                        privacy.putExtra("de.tk.apps.android.diabetestagebuch.extra.DRAWER_ITEM_ID", R.id.navigation_privacy);
                        privacy.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_privacy);
                        // Unlike the other two web entries, this page loads from the app's bundled
                        // assets.
                        privacy.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL",
                                "file:///android_asset/www/privacy.html");
                        ViewUtils.startActivityAndFinish(BaseActivity.this, privacy);
                        break;
                    case R.id.navigation_about:
                        ViewUtils.startActivityAndFinish(BaseActivity.this, new Intent(
                                BaseActivity.this, AboutActivity.class));
                        break;
                    // Unknown ids do nothing.
                    default:
                        break;
                }
            }
        }, 300L);

        return true;
    }

    // The toolbar is an optional binding, so a screen without one keeps the action bar its theme
    // provides. The drawer icon is set only for screens with a drawer item, and only when an
    // action bar exists.
    void setupToolbar() {
        if (mToolbar != null) {
            // Set a Toolbar to act as the ActionBar for this Activity window.
            // Make sure the toolbar exists in the activity and is not null
            setSupportActionBar(mToolbar);
        }
        if (getNavigationItemId() != -1) {
            // Get a support ActionBar corresponding to this toolbar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Set the drawer icon on the action bar
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_24dp);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    // Builds a three-button ChoiceDialog whose title, message and button labels are passed as
    // string resource ids in its arguments. The positive, neutral and negative buttons mean now,
    // later and no, which onSurveyDialogClickEvent handles through DialogInterface constants.
    private void showSurveyDialog() {
        final DialogFragment dialog = new ChoiceDialog();

        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.dialog_title_survey);
        args.putInt("arg_message_id", R.string.dialog_msg_survey);
        args.putInt("arg_positive_button_id", R.string.dialog_btn_now);
        args.putInt("arg_neutral_button_id", R.string.dialog_btn_later);
        args.putInt("arg_negative_button_id", R.string.dialog_btn_no);
        dialog.setArguments(args);

        // With cancel turned off, back and outside taps cannot close the dialog, so the user has
        // to press one of the buttons.
        dialog.setCancelable(false);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), dialog, ChoiceDialog.TAG);
    }

    // Used by both the sign-out drawer item and UnauthorizedEvent. All local state (repository,
    // accounts, preferences) is cleared before MainActivity is launched.
    private void signOut() {
        // Clear repository
        Application.getInstance().repository = null;
        // Remove all registered accounts
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        final Account accounts[] = accountManager.getAccountsByType("de.tk.apps.android.diabetestagebuch.auth");
        for (Account account : accounts) {
            // The removeAccount overload that takes an Activity exists only from API 22; older
            // devices use the three-argument form. Neither call waits for the removal to finish.
            if (DeviceUtils.isLollipopMr1OrLater()) {
                accountManager.removeAccount(account, null, null, null);
            } else {
                accountManager.removeAccount(account, null, null);
            }
        }

        // Clear shared preferences
        AppPreferences.clearPreferences(this);

        // Launch the MainActivity and clear all previous activities from the stack
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task, so back from MainActivity cannot
        // return to signed-in screens; finish() then ends this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    // A non-static inner class, so its handlers can call the activity's signOut, snackbar and
    // preferences directly.
    private final class EventSubscriber {

        private final Context context;

        EventSubscriber(Context context) {
            this.context = context;
        }

        @Subscribe
        public final void onUnauthorizedEvent(UnauthorizedEvent event) {
            signOut();
        }

        @Subscribe
        public final void onRequestDataRefresh(RefreshRequestEvent event) {
            // When online, it asks for user data and glucose measurements through two bus events.
            // When offline, it shows the default snackbar and posts an ErrorEvent of kind NETWORK.
            if (DeviceUtils.isNetworkConnected(context)) {
                Application.getInstance().getBus().post(new LoadUserDataEvent());
                Application.getInstance().getBus().post(new LoadGlucoseMeasurementDataEvent());
            } else {
                showDefaultSnackbar();
                Application.getInstance().getBus().post(new ErrorEvent(RetrofitError.Kind.NETWORK));
            }
        }

        @Subscribe
        public final void onSurveyDialogClickEvent(SurveyDialogClickEvent event) {
            // which holds the DialogInterface button constant of the survey dialog. Other values
            // are ignored.
            switch (event.which) {
                // The survey is marked done only if an app can open the survey URL. Otherwise a
                // toast appears and nothing is stored, so the dialog can come back on a later
                // start.
                case DialogInterface.BUTTON_POSITIVE:
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Urls.FEEDBACK_SURVEY_URL);
                    if (DeviceUtils.canResolveIntent(BaseActivity.this, intent)) {
                        startActivity(intent);
                        PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit()
                                .putBoolean("pref_survey_done", true).apply();
                    } else {
                        Toast.makeText(context, R.string.no_browser_available, Toast.LENGTH_LONG).show();
                    }
                    break;
                // The stored timestamp switches onCreate over to the 2-day rule.
                case DialogInterface.BUTTON_NEUTRAL:
                    PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit()
                            .putLong("pref_survey_again", System.currentTimeMillis()).apply();
                    break;
                // Setting pref_survey_done stops all further start counting and survey checks.
                case DialogInterface.BUTTON_NEGATIVE:
                    PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit()
                            .putBoolean("pref_survey_done", true).apply();
                    break;
            }
        }
    }
}
