/*
 * Looks up the toolbar view in the given root and assigns it to the activity's mToolbar field;
 * unbind clears the field again.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class GlucometerDetailActivity_ViewBinding implements Unbinder {
  private GlucometerDetailActivity target;

  public GlucometerDetailActivity_ViewBinding(GlucometerDetailActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    GlucometerDetailActivity target = this.target;
    // unbind may run only once: after it has cleared target, a further call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
