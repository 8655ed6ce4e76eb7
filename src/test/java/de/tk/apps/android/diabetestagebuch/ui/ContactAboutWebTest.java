/*
 * Exercises the contact form, the about and licence screens and the in-app web view against the
 * local backend. The contact flow fills the subject, checks that the send button only enables once
 * a question is also entered, and sends. Later tests check what the backend received, or the toast
 * shown when offline or when the backend is down. The web tests read the URL the shadowed WebView
 * last loaded. They call the web view client's URL override directly to follow links inside a
 * page.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import de.tk.apps.android.diabetestagebuch.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactAboutWebTest extends AppTestBase {

    /**
     * The button must stay disabled with only a subject, and enable once the question is filled.
     */
    static ContactActivity contact(String subject, String question) {
        ContactActivity activity = open(ContactActivity.class, null);
        ((EditText) activity.findViewById(R.id.subject)).setText(subject);
        assertFalse(activity.findViewById(R.id.button).isEnabled());
        ((EditText) activity.findViewById(R.id.question)).setText(question);
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        activity.findViewById(R.id.button).performClick();
        // Sending is posted, so the looper is idled before the caller checks toasts or the
        // backend.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void awaitToast(int id) {
        // Polls because the toast appears only after the backend answers on another thread.
        await(() -> ShadowToast.showedToast(app().getString(id)));
    }

    @Test
    public void contactSendsSubjectAndQuestion() {
        signIn("ben", false);
        // The subject has surrounding spaces, and the backend is expected to receive it trimmed.
        ContactActivity activity = contact(" Messgerät ", "Welche Geräte gehen?");
        awaitToast(R.string.msg_has_been_sent);
        JsonObject sent = backend.contacts().get(0);
        assertEquals("Messgerät", sent.get("subject").getAsString());
        assertEquals("Welche Geräte gehen?", sent.get("text").getAsString());
        // Both fields are cleared after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.subject)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.question)).getText().toString());
    }

    @Test
    public void contactOfflineAndOnBackendFailure() {
        signIn("ben", false);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ContactActivity activity = contact("Frage", "Text");
        // The offline toast is checked without waiting, so it is shown right on the click, before
        // any request.
        assertEquals(app().getString(R.string.msg_can_not_be_sent), ShadowToast.getTextOfLatestToast());
        // The question text is kept so the user can retry.
        assertEquals("Text", ((EditText) activity.findViewById(R.id.question)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the backend stopped, the request itself fails, so a different
        // toast is expected and nothing is recorded.
        backend.stop();
        activity.findViewById(R.id.button).performClick();
        awaitToast(R.string.msg_could_not_be_sent);
        assertTrue(backend.contacts().isEmpty());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicences() {
        signIn("anna", false);
        AboutActivity about = open(AboutActivity.class, null);
        assertEquals("Version 1.4.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.licenses).performClick();
        LicenseActivity licenses = open(LicenseActivity.class, started());
        // The licence screen loads a bundled asset page, not a remote one.
        assertEquals("file:///android_asset/www/licenses.html", shadowOf((WebView) licenses.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void privacyPageLoadsAndItsLinksOpenDetachedCopiesOrTheExport() throws Exception {
        signIn("anna", false);
        String privacy = "file:///android_asset/www/privacy.html";
        // The extras carry the drawer item, the title resource and the page URL that the screen
        // loads.
        WebView webView = open(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("de.tk.apps.android.diabetestagebuch.extra.DRAWER_ITEM_ID", R.id.navigation_privacy)
                .putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_privacy)
                .putExtra("de.tk.apps.android.diabetestagebuch.extra.URL", privacy)).findViewById(R.id.web_view);
        assertEquals(privacy, shadowOf(webView).getLastLoadedUrl());
        String terms = "file:///android_asset/www/terms-of-use.html";
        try (InputStream page = app().getAssets().open("www/privacy.html")) {
            // Proves the bundled privacy page really links to the terms page, so the override call
            // below follows an existing link.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains(terms));
        }

        // True means the app handles the link itself instead of the WebView loading it; here it
        // starts another web screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, terms));
        WebViewActivity copy = open(WebViewActivity.class, started());
        // The copy is opened in detached mode, and the test checks that mode through this extra
        // key.
        assertTrue(copy.getIntent().getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false));
        assertEquals(terms, shadowOf((WebView) copy.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(app().getString(R.string.title_terms_of_use), copy.getSupportActionBar().getTitle());

        // The custom-scheme link is also handled by the app, and it opens the data export screen
        // instead of a page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tkdbts://data-export"));
        assertStarts(DataExportActivity.class);
    }
}
