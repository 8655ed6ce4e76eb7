/*
 * Binds the fragment's view with id scroll_view to mObservableScrollView on construction, and sets
 * that field back to null on unbind.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.ui.view.ObservableScrollView;

public class EvaluationFragment_ViewBinding implements Unbinder {
  private EvaluationFragment target;

  public EvaluationFragment_ViewBinding(EvaluationFragment target, View source) {
    this.target = target;

    target.mObservableScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mObservableScrollView'", ObservableScrollView.class);
  }

  @Override
  public void unbind() {
    EvaluationFragment target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mObservableScrollView = null;
  }
}
