/*
 * Forwards every launch to SignInActivity and finishes at once, so back from the next screen does
 * not return to this empty activity.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: hands over to the sign-in screen, which goes straight on when a session is remembered.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SignInActivity.class));
        finish();
    }
}
