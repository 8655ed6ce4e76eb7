/*
 * Wires the detail fragment's views and clicks. The constructor finds five views by id and stores
 * them in the fragment's fields, then routes clicks on the button and on the specifications toggle
 * to onButtonClick and onSpecificationsToggled. unbind clears those fields and removes both click
 * listeners; the two views are kept only for that purpose.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class GlucometerDetailFragment_ViewBinding implements Unbinder {
  private GlucometerDetailFragment target;

  /**
   * Held so unbind can remove the click listener from the button.
   */
  private View buttonView;

  private View specificationsToggleView;

  public GlucometerDetailFragment_ViewBinding(final GlucometerDetailFragment target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTextView'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    // Butter Knife's debouncing listener ignores rapid repeated clicks, so a quick double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick();
      }
    });
    target.mSpecificationsTextView = Utils.findRequiredViewAsType(source, R.id.specifications, "field 'mSpecificationsTextView'", TextView.class);
    // The toggle has no field; only its click is bound, and the clicked view is passed on so the
    // handler can read its parent.
    view = Utils.findRequiredView(source, R.id.specifications_toggle, "method 'onSpecificationsToggled'");
    specificationsToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSpecificationsToggled(v);
      }
    });
  }

  @Override
  public void unbind() {
    GlucometerDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mTextView = null;
    target.mImageView = null;
    target.mButton = null;
    target.mSpecificationsTextView = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the unbound fragment.
    buttonView.setOnClickListener(null);
    buttonView = null;
    specificationsToggleView.setOnClickListener(null);
    specificationsToggleView = null;
  }
}
