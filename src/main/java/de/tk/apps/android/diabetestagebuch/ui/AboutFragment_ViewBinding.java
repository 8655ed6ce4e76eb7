/*
 * Connects AboutFragment to its inflated layout by looking up the version label and the licenses
 * view, sending licenses clicks to onLicensesClick, and undoing both in unbind.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View licensesView;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionTextView'", TextView.class);
    // Both lookups are required, so a layout without either id makes this constructor throw.
    view = Utils.findRequiredView(source, R.id.licenses, "method 'onLicensesClick'");
    licensesView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap does not call
    // onLicensesClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onLicensesClick();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersionTextView = null;

    licensesView.setOnClickListener(null);
    licensesView = null;
  }
}
