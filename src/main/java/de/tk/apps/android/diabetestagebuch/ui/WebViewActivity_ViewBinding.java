package de.tk.apps.android.diabetestagebuch.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

/**
 * Binds the views of WebViewActivity.
 */
public class WebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WebViewActivity target2;

  public WebViewActivity_ViewBinding(WebViewActivity target2, View source) {
    super(target2, source);

    this.target2 = target2;

    // findRequiredViewAsType throws if the layout lacks the id or the view has another type.
    target2.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target2.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }
}
