/*
 * Sets the reminder layout and names navigation_reminder as this screen's navigation item for
 * BaseActivity.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.os.Bundle;

import de.tk.apps.android.diabetestagebuch.R;

/**
 * Drawer screen holding the ReminderFragment.
 */
public class ReminderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
    }

    /**
     * Final, so no subclass can claim another item.
     */
    @Override
    protected final int getNavigationItemId() {
        return R.id.navigation_reminder;
    }
}
