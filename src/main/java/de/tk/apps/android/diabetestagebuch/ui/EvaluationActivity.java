/*
 * Shows the evaluation fragment and steers it from bus events. Load events drive the fragment's
 * refresh state; a delete request opens a non-cancelable progress dialog, which closes on the next
 * measurement reload or on a delete-failed event. The activity stays registered from onCreate to
 * onDestroy, so events can arrive while it is paused. Dialog requests made then are kept in
 * pending flags and replayed in onResume. Selection mode locks the drawer and restyles the
 * fragment; it survives recreation through the saved state, as does the deleting flag.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.DeleteGlucoseMeasurementDataFailedEvent;
import de.tk.apps.android.diabetestagebuch.events.ErrorEvent;
import de.tk.apps.android.diabetestagebuch.event.GlucoseMeasurementDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.events.DeleteGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.event.UserDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * A visual representation of previously collected glucose measurement data.
 */
public class EvaluationActivity extends ConnectivityAwareActivity {

    /**
     * Delay before the status bar color saved at action-mode start is put back once the mode ends.
     */
    private static final int STATUS_BAR_RESTORE_DELAY_MILLIS = 400;

    private MenuItem refreshMenuItem;
    /**
     * True from a delete request until the following measurement reload or delete failure. While
     * it is set, error events are ignored and the next reload counts as the delete's completion.
     */
    private boolean deleting;
    private DialogFragment deleteProgressDialog;
    /**
     * Set when the dialog had to be shown or dismissed while not resumed. showDeleteProgress and
     * dismissDeleteProgress each set their own flag and clear the other, so only the latest
     * request is replayed.
     */
    private boolean deleteProgressPending;
    private boolean dismissPending;
    /**
     * Follows onResume and onPause, so fragment changes for the dialog are only made while the
     * activity is resumed.
     */
    private boolean resumed;
    private boolean selectionMode;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        // Unregistered in onDestroy rather than onPause, so load and delete results posted while
        // this screen is paused still update its state.
        Application.getInstance().getBus().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Read after super.onPostCreate; selection mode is then re-entered below, so the
            // action mode, drawer lock and fragment styling match the saved flag after recreation.
            selectionMode = savedInstanceState.getBoolean("arg_is_custom_view_enabled");
            deleting = savedInstanceState.getBoolean("arg_is_deleting");
        }
        if (selectionMode) {
            enterSelectionMode();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // At most one of the two is pending: each call clears the other one.
        if (deleteProgressPending) {
            showDeleteProgress();
        }
        else if (dismissPending){
            dismissDeleteProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }
       
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getInstance().getBus().unregister(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("arg_is_custom_view_enabled", selectionMode);
        outState.putBoolean("arg_is_deleting", deleting);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.evaluation, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        View refreshView = View.inflate(this, R.layout.action_refresh, null);
        refreshView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Disabling the item ignores further taps until
                // onGlucoseMeasurementDataLoadedEvent enables it again; the clicked view is kept
                // by the fragment as refreshView and its refresh animation is started on it.
                refreshMenuItem.setEnabled(false);
                EvaluationFragment fragment = (EvaluationFragment) getFragmentManager().findFragmentById(R.id.evaluation_fragment);
                fragment.refreshView = v;
                fragment.refreshView.startAnimation(fragment.refreshAnimation);
            }
            
        });
        refreshMenuItem.setActionView(refreshView);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_delete:
            // Delete first enters selection mode; the deletion itself is requested elsewhere and
            // reported by the DeleteGlucoseMeasurementDataEvent.
            enterSelectionMode();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            // 
            // Action mode has been started and needs to be finished first.
            //
            exitSelectionMode();
        }
        else {
            super.onBackPressed();
        }
    }        
    
    @Override
    protected final int getNavigationItemId() {
        return R.id.navigation_evaluation;
    }
    
    @Subscribe
    public void onUserDataLoadedEvent(UserDataLoadedEvent event) {
        EvaluationFragment fragment = (EvaluationFragment) getFragmentManager().findFragmentById(R.id.evaluation_fragment);
        fragment.userDataLoaded = true;
        // While a refresh is pending, refreshPending is cleared only once both kinds of data have
        // arrived. If user data comes first and measurements are not yet loaded, it stays true;
        // the later measurement event then sees userDataLoaded and clears it. With no refresh
        // pending, the fragment is refreshed right away.
        if (fragment.refreshPending) {
            fragment.refreshPending = !fragment.measurementsLoaded;
        }
        else {
            fragment.refresh();
        }
    }

    @Subscribe
    public void onGlucoseMeasurementDataLoadedEvent(GlucoseMeasurementDataLoadedEvent event) {
        refreshMenuItem.setEnabled(true);
        // During a delete, the reload that follows is taken as success: the progress dialog
        // closes, a confirmation snackbar shows and selection mode ends.
        if (deleting) {
            dismissDeleteProgress();
            showSnackbar(R.string.entries_has_been_deleted);
            exitSelectionMode();
        }
        deleting = false;
        EvaluationFragment fragment = (EvaluationFragment) getFragmentManager().findFragmentById(R.id.evaluation_fragment);
        fragment.measurementsLoaded = true;
        if (fragment.refreshPending) {
            fragment.refreshPending = !fragment.userDataLoaded;
        }
        else {
            fragment.refresh();
        }
    }
    
    @Subscribe
    public void onErrorEvent(ErrorEvent event) {
        // Errors during a delete are left to the delete-failed event. Other errors show a snackbar
        // unless they are network errors, and they end any pending refresh wait.
        if (!deleting) {
            if (!event.isNetworkError()) {
                showSnackbar(R.string.request_refresh_error);
            }
            EvaluationFragment fragment = (EvaluationFragment) getFragmentManager().findFragmentById(R.id.evaluation_fragment);
            fragment.refreshPending = false;
        }
    }

    @Subscribe
    public void onDeleteGlucoseMeasurementDataEvent(DeleteGlucoseMeasurementDataEvent event) {
        deleting = true;
        Bundle arguments = new Bundle();
        arguments.putInt("arg_title_id", R.string.entries_will_be_deleted);
        arguments.putInt("arg_view_id", R.layout.dialog_progress);
        arguments.putInt("arg_message_id", R.string.please_wait);
        // The user cannot cancel the dialog, so it stays until a reload or a failure event
        // dismisses it; if the activity is paused, showing it is deferred.
        deleteProgressDialog = new AlertDialogFragment();
        deleteProgressDialog.setArguments(arguments);
        deleteProgressDialog.setCancelable(false);
        showDeleteProgress();
    }

    @Subscribe
    public void onDeleteGlucoseMeasurementDataFailedEvent(DeleteGlucoseMeasurementDataFailedEvent event) {
        // Clearing deleting afterwards lets later error events show their snackbars again.
        dismissDeleteProgress();
        showSnackbar(R.string.entries_could_not_be_deleted);
        deleting = false;
    }
    
    /**
     * Enters selection mode: starts the action mode, locks the drawer closed, restyles the item
     * views for selection, adds bottom margin and shows the overlay. exitSelectionMode undoes each step.
     */
    private void enterSelectionMode() {
        selectionMode = true;
        ActionModeCallback actionModeCallback = new ActionModeCallback();
        actionMode = startSupportActionMode(actionModeCallback);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        EvaluationFragment fragment = (EvaluationFragment) getFragmentManager().findFragmentById(R.id.evaluation_fragment);
        // exitSelectionMode runs the same restyle calls after clearing this flag; only the
        // fragment's selectionMode set here differs between the two passes.
        fragment.selectionMode = true;
        for (View textView : fragment.textViews) {
            if (textView instanceof TextView) {
                fragment.applyTextStyle((TextView) textView);
            }
            else if (textView instanceof ViewGroup) {
                fragment.applyGroupStyle((ViewGroup) textView);
            }
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) fragment.contentView.getLayoutParams();
        // setMargins sets all four sides, so left, top and right become 0 too; only the bottom
        // gets default_double_padding, and exitSelectionMode sets it back to 0.
        mlp.setMargins(0, 0, 0, fragment.getResources().getDimensionPixelSize(R.dimen.default_double_padding));    
        fragment.contentView.setLayoutParams(mlp);
        fragment.overlayView.setVisibility(View.VISIBLE);
    }
    
    private void exitSelectionMode() {
        selectionMode = false;
        // Finishing the mode triggers onDestroyActionMode, which nulls actionMode and calls this
        // method again. In that call the null check skips finish, and the restore steps set the
        // same end state once more.
        if (actionMode != null) {
            actionMode.finish();
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        EvaluationFragment fragment = (EvaluationFragment) getFragmentManager().findFragmentById(R.id.evaluation_fragment);
        fragment.selectionMode = false;
        // The selection is discarded on every exit, including after a finished delete.
        fragment.selectedItems.clear();
        for (View textView : fragment.textViews) {
            if (textView instanceof TextView) {
                fragment.applyTextStyle((TextView) textView);
            }
            else if (textView instanceof ViewGroup) {
                fragment.applyGroupStyle((ViewGroup) textView);
            }
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) fragment.contentView.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        fragment.contentView.setLayoutParams(mlp);
        fragment.overlayView.setVisibility(View.GONE);                
    }

    private void showDeleteProgress() {
        // While paused, no fragment change is attempted; the pending flag set below makes onResume
        // show the dialog instead.
        if (resumed) {
            ViewUtils.replaceFragmentByTag(getFragmentManager(), deleteProgressDialog, AlertDialogFragment.TAG);
        }
        deleteProgressPending = !resumed;
        dismissPending = false;
    }

    private void dismissDeleteProgress() {
        if (resumed) {
            ViewUtils.removeFragmentByTag(getFragmentManager(), AlertDialogFragment.TAG);
        }
        dismissPending = !resumed;
        deleteProgressPending = false;
    }

    /**
     * Colors the status bar while the contextual action bar is shown and restores the earlier
     * color afterwards. Its action items are accepted but do nothing here, and destroying the mode
     * leaves selection mode.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        int savedStatusBarColor;
        
        ActionModeCallback() {
            if (DeviceUtils.isLollipopOrLater()) {
                // The color in place before the action mode is captured at construction, before
                // onCreateActionMode changes it. getStatusBarColor exists only from Lollipop on,
                // hence the version check.
                savedStatusBarColor = getWindow().getStatusBarColor();
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (DeviceUtils.isLollipopOrLater()) {
                Window window = getWindow();
                if (window != null) {
                    window.setStatusBarColor(ContextCompat.getColor(EvaluationActivity.this, R.color.primary_dark));
                }
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Returns true without acting on the item.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //
            // Restore the original status bar color after a short delay
            //
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (DeviceUtils.isLollipopOrLater()) {
                        Window window = getWindow();
                        if (window != null) {
                            window.setStatusBarColor(savedStatusBarColor);                
                        }
                    }
                }
                
            }, STATUS_BAR_RESTORE_DELAY_MILLIS);
            // actionMode is nulled before exitSelectionMode so that call does not finish the mode
            // a second time.
            actionMode = null;
            exitSelectionMode();
        }
        
    }
}
