/*
 * A contact form. A subject field and a question field control whether the send button is enabled.
 * Sending posts the trimmed texts as a ContactDTO inside a ContactEvent on the application bus and
 * then resets the form. Nothing here touches the network directly; whatever subscribes to
 * ContactEvent does the sending.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.ContactEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.ContactDTO;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

public class ContactFragment extends Fragment {

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;

    @BindView(R.id.subject)
    EditText mSubjectEditText;

    @BindView(R.id.question)
    EditText mQuestionEditText;

    @BindView(R.id.button)
    Button mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * Runs after each edit of either field, so the button's enabled state keeps following the
     * fields' contents.
     */
    @OnTextChanged(value = {R.id.subject, R.id.question}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onTextChanged() {
        ViewUtils.setEnabledIfFieldsFilled(mButton, mSubjectEditText, mQuestionEditText);
    }

    @OnClick(R.id.button)
    void onButtonClick() {
        // When offline, only a toast is shown and the typed text is kept for another try.
        if (!DeviceUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.msg_can_not_be_sent, Toast.LENGTH_SHORT).show();
        } else {
            // The toast appears before the event is posted and does not confirm delivery.
            Toast.makeText(getActivity(), R.string.msg_will_be_sent, Toast.LENGTH_SHORT).show();

            // Trimming keeps leading and trailing whitespace out of the DTO.
            String subject  = mSubjectEditText.getText().toString().trim();
            String question = mQuestionEditText.getText().toString().trim();

            ContactDTO dto = new ContactDTO(subject, question);
            Application.getInstance().getBus().post(new ContactEvent(dto));

            ViewUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
            mButton.setEnabled(false);
            // Clearing the fields fires their text watchers, which call onTextChanged again, so
            // the final button state comes from setEnabledIfFieldsFilled on the now empty fields.
            mSubjectEditText.setText(null);
            mQuestionEditText.setText(null);
            mScrollView.fullScroll(View.FOCUS_UP);
        }
    }
}
