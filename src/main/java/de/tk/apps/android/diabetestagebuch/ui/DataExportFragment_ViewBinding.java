/*
 * Connects the views of a data-export layout to a DataExportFragment through ButterKnife. The
 * constructor looks up each required view in the source hierarchy and stores four of them in the
 * fragment's fields. It also routes clicks and password edits to the fragment's handlers. Every
 * view that gets a listener is also kept in a private field, so unbind() can detach the listener
 * from that exact view after the fragment's fields are nulled. The constructor runs against an
 * inflated view, and unbind() may be called once afterwards.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import de.tk.apps.android.diabetestagebuch.R;

public class DataExportFragment_ViewBinding implements Unbinder {
  private DataExportFragment target;

  private View fromView;
  private View toView;
  private View passwordView;
  private TextWatcher passwordWatcher;
  private View buttonView;
  private View forgotPasswordView;
  private View infoView;

  public DataExportFragment_ViewBinding(final DataExportFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the id is absent. A layout that lacks
    // any of these six ids therefore breaks at binding time rather than later inside a handler.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.from, "field 'mFromEditText' and method 'onDateClick'");
    target.mFromEditText = butterknife.internal.Utils.castView(view, R.id.from, "field 'mFromEditText'", EditText.class);
    fromView = view;
    // DebouncingOnClickListener drops rapid repeat clicks. Both date fields share onDateClick,
    // which receives the clicked view.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.onDateClick(v);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.to, "field 'mToEditText' and method 'onDateClick'");
    target.mToEditText = butterknife.internal.Utils.castView(view, R.id.to, "field 'mToEditText'", EditText.class);
    toView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.onDateClick(v);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.data_export_password, "field 'mDataExportPasswordEditText' and method 'onPasswordTextChanged'");
    target.mDataExportPasswordEditText = butterknife.internal.Utils.castView(view, R.id.data_export_password, "field 'mDataExportPasswordEditText'", EditText.class);
    passwordView = view;
    // Only afterTextChanged forwards, so the fragment gets the edited text once per change. The
    // watcher is held in a field so unbind() can remove this same instance.
    passwordWatcher = new TextWatcher() {
      @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public final void afterTextChanged(Editable s) {
        target.onPasswordTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(passwordWatcher);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = butterknife.internal.Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.onButtonClick();
      }
    });
    // forgot_password and info are bound for clicks only; the fragment has no fields for them.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.forgot_password, "method 'onForgotPasswordClick'");
    forgotPasswordView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.onForgotPasswordClick();
      }
    });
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
    DataExportFragment target = this.target;
    // A second unbind() fails fast. The local copy lets this.target be cleared before the
    // fragment's fields are reset through it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFromEditText = null;
    target.mToEditText = null;
    target.mDataExportPasswordEditText = null;
    target.mButton = null;

    // Each listener is cleared before its view reference is dropped, so the views stop holding the
    // anonymous listeners that point back at the fragment.
    fromView.setOnClickListener(null);
    fromView = null;
    toView.setOnClickListener(null);
    toView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordWatcher);
    passwordWatcher = null;
    passwordView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    infoView.setOnClickListener(null);
    infoView = null;
  }
}
