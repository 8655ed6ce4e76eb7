package de.tk.apps.android.diabetestagebuch.ui.validation;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * Validates Input for BG units in mg/dl.
 */
public final class MgInputValidator implements TextWatcher {
    private EditText editText;
    private TextInputLayout inputLayout;
    private String errorMessage;

    public MgInputValidator(EditText editText, TextInputLayout inputLayout, String errorMessage) {
        this.editText = editText;
        this.inputLayout = inputLayout;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no implementation needed.
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // no implementation needed.
    }

    /**
     * Cuts the text down to its whole-number part, then flags anything outside 20 to 600 mg/dl.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        // we must remove the TextWatcher from the EditText before modifying it, else we have recursions.
        editText.removeTextChangedListener(this);

        // remove everything from the first fullstop or comma on.
        for (int i = 0 ; i < s.length() ; i++) {
            final char currentCharacter = s.charAt(i);
            if (currentCharacter == ',' || currentCharacter == '.') {
                // Edits the Editable in place, so "123,4" becomes "123". The loop must stop here
                // because the characters after i are gone.
                s.delete(i, s.length());
                break;
            }
        }

        // now add the TextWatcher to the EditText again.
        editText.addTextChangedListener(this);

        // Accepts 20-99, 100-599 or exactly 600. Single digits and leading zeros fail.
        final String regex = "[2-9][0-9]{1}|[1-5][0-9]{2}|600";
        if (!ViewUtils.matchesPatternOrEmpty(regex, s)) {
            inputLayout.setError(errorMessage);
        } else {
            inputLayout.setError(null);
        }
    }
}
