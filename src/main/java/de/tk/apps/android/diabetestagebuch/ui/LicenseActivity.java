/*
 * Displays a bundled HTML page in a WebView under a toolbar whose up button closes the screen.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import de.tk.apps.android.diabetestagebuch.R;

/**
 * Shows the licences of the libraries the app ships, from a bundled page.
 */
public class LicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is only non-null here because the toolbar was set as the action bar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((WebView) findViewById(R.id.web_view)).loadUrl("file:///android_asset/www/licenses.html");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes, so it returns to whichever screen started this one.
        finish();
        return true;
    }
}
