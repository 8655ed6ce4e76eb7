/*
 * Connects WebViewActivity's annotated fields to views in the inflated layout, after the base
 * class binding has run.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class WebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    // The required-view lookup fails at bind time if the id is absent or the view has another
    // type, rather than leaving the field null.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }
}
