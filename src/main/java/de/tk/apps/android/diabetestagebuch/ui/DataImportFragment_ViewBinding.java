/*
 * Binds DataImportFragment's container, scan button and device list from its inflated view through
 * ButterKnife, and sends button and info clicks to onButtonClick and onInfoClick; unbind() clears
 * those fields and both click listeners, and may run once.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;

import de.tk.apps.android.diabetestagebuch.R;

public class DataImportFragment_ViewBinding implements Unbinder {
  private DataImportFragment target;

  private View buttonView;
  private View infoView;

  public DataImportFragment_ViewBinding(final DataImportFragment target, View source) {
    this.target = target;

    View view;
    // mContainer is used only as a plain View, so it needs no cast, while the list is found and
    // typed in a single call.
    target.mContainer = butterknife.internal.Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = butterknife.internal.Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.onButtonClick();
      }
    });
    target.mListView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.info, "method 'onInfoClick'");
    infoView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.onInfoClick();
      }
    });
  }

  @Override
  public void unbind() {
    DataImportFragment target = this.target;
    // A second call fails. this.target is cleared first, then the fields are reset through the
    // local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mButton = null;
    target.mListView = null;

    // Each click listener is detached before the view it was set on is dropped.
    buttonView.setOnClickListener(null);
    buttonView = null;
    infoView.setOnClickListener(null);
    infoView = null;
  }
}
