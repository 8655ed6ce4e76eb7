/*
 * Connects ContactFragment to its layout. It fills the four view fields, attaches one TextWatcher
 * to each text field and a click listener to the button, and keeps both the views and the watchers
 * so that unbind can detach exactly what was attached. unbind may run only once, and a second call
 * throws.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class ContactFragment_ViewBinding implements Unbinder {
  private ContactFragment target;

  /**
   * The views are kept next to their listeners because unbind still needs them after it has set
   * the fragment's own fields to null.
   */
  private View buttonView;

  private View subjectView;

  private TextWatcher subjectTextWatcher;

  private View questionView;

  private TextWatcher questionTextWatcher;

  public ContactFragment_ViewBinding(final ContactFragment target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.subject, "field 'mSubjectEditText' and method 'onTextChanged'");
    target.mSubjectEditText = Utils.castView(view, R.id.subject, "field 'mSubjectEditText'", EditText.class);
    subjectView = view;
    // Only afterTextChanged forwards, which matches the AFTER_TEXT_CHANGED callback; the other two
    // methods are empty. Each field has its own watcher instance, so each can be removed
    // separately.
    subjectTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(subjectTextWatcher);
    view = Utils.findRequiredView(source, R.id.question, "field 'mQuestionEditText' and method 'onTextChanged'");
    target.mQuestionEditText = Utils.castView(view, R.id.question, "field 'mQuestionEditText'", EditText.class);
    questionView = view;
    questionTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onTextChanged();
      }
    };
    ((TextView) view).addTextChangedListener(questionTextWatcher);
    // Clicks go through DebouncingOnClickListener, so a fast second tap does not call
    // onButtonClick twice.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ContactFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first. The watchers are then removed through the saved
    // views, not through those fields.
    target.mScrollView = null;
    target.mSubjectEditText = null;
    target.mQuestionEditText = null;
    target.mButton = null;

    ((TextView) subjectView).removeTextChangedListener(subjectTextWatcher);
    subjectTextWatcher = null;
    subjectView = null;
    ((TextView) questionView).removeTextChangedListener(questionTextWatcher);
    questionTextWatcher = null;
    questionView = null;

    // With the listeners detached, the views no longer call into the fragment after unbind.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
