/*
 * Shows the contact layout and reports navigation_contact as its drawer item, so BaseActivity
 * checks that entry and uses its title.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.os.Bundle;

import de.tk.apps.android.diabetestagebuch.R;

public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
    }

    @Override
    protected final int getNavigationItemId() {
        return R.id.navigation_contact;
    }
}
