/*
 * Activity that shows a URL from its intent in a JavaScript-enabled WebView and fades out a
 * progress bar after the first page finishes or fails. Its WebViewClient intercepts certain links.
 * Known local legal pages open in a new "detached" instance of this activity with its own title,
 * the data-export link switches to the export screen, and authenticate links go to any app that
 * can view them. The detached flag also decides whether the toolbar shows a close button that
 * finishes the activity or the navigation drawer item.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

    /**
     * Both views are assigned by ButterKnife.bind in onCreate and must not be used before it.
     */
    @BindView(R.id.web_view)
    WebView mWebView;

    @BindView(R.id.progress)
    ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        // Installing the client before loadUrl ensures that the first page load and any links it
        // triggers pass through handleUrl.
        mWebView.setWebViewClient(new LinkHandlingWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Without the URL extra nothing is loaded and the WebView stays empty.
        if (getIntent().hasExtra("de.tk.apps.android.diabetestagebuch.extra.URL")) {
            String urlString = getIntent().getStringExtra("de.tk.apps.android.diabetestagebuch.extra.URL");
            mWebView.loadUrl(urlString);
        }
    }


    @Override
    public void onBackPressed() {
        // Back walks the WebView's own history first and only closes the activity once no earlier
        // page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // In detached mode the home button closes this instance. Otherwise the base class handles
        // it.
        if (getIntent().getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false)
                && item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected final int getNavigationItemId() {
        // -1 marks "no drawer item" for detached instances and for intents without a drawer item
        // id.
        return getIntent().getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false)
                ? -1 : getIntent().getIntExtra("de.tk.apps.android.diabetestagebuch.extra.DRAWER_ITEM_ID", -1);
    }

    @Override
    final void setupToolbar() {
        super.setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Detached instances show a close icon in place of the up arrow.
            if (getIntent().getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false)) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close_24dp);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The TITLE extra is a string resource id and falls back to the app title.
            actionBar.setTitle(getIntent().getIntExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.app_title));
        }
    }


    private final class LinkHandlingWebViewClient extends WebViewClient {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress bar is only animated while it is still VISIBLE. After the first load or
            // error sets it to GONE, later page loads show no progress indicator.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.animate().alpha(1f).start();
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.animate()
                        .alpha(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hiding the bar and fading the WebView in only happen once the
                                // fade-out ends, so the two animations do not overlap.
                                mProgressBar.setVisibility(View.GONE);
                                mWebView.animate().alpha(1f).start();
                            }
                        })
                        .start();
            }
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The failure path repeats the finished-page animation, so an error also removes the
            // progress bar and reveals the WebView.
            super.onReceivedError(view, request, error);
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.animate()
                        .alpha(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mProgressBar.setVisibility(View.GONE);
                                mWebView.animate().alpha(1f).start();
                            }
                        })
                        .start();
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }


        /**
         * Returns true when the URL was handled here, which stops the WebView from loading it.
         * Returns false to let the WebView load it normally. URLs are matched exactly, so a query
         * string or fragment on a known page makes it fall through to the default branch.
         */
        private boolean handleUrl(String url) {
            boolean ret;
            switch (url) {
                // Each legal page opens in a new detached instance with its own title, leaving
                // this instance and its history underneath.
                case "file:///android_asset/www/conditions-of-participation.html": {
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
                    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_conditions_of_participation);
                    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL", "file:///android_asset/www/conditions-of-participation.html");
                    startActivity(intent);
                    ret = true;
                    break;
                }
                case "file:///android_asset/www/terms-of-use.html": {
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
                    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_terms_of_use);
                    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL", "file:///android_asset/www/terms-of-use.html");
                    startActivity(intent);
                    ret = true;
                    break;
                }
                case "file:///android_asset/www/privacy.html": {
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
                    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_privacy);
                    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL", "file:///android_asset/www/privacy.html");
                    startActivity(intent);
                    ret = true;
                    break;
                }
                case "tkdbts://data-export": {
                    // This WebView screen is replaced by the data export screen rather than kept
                    // on the back stack.
                    Intent intent = new Intent(WebViewActivity.this, DataExportActivity.class);
                    ViewUtils.startActivityAndFinish(WebViewActivity.this, intent);
                    ret = true;
                    break;
                }
                default: {
                    // Authenticate links are matched by prefix so that their parameters are passed
                    // on. If no installed app resolves the intent, false lets the WebView attempt
                    // the URL itself.
                    if (url.startsWith("tk-bzt-app://authenticate")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                    break;
                }
            }
            return ret;
        }
    }

}
