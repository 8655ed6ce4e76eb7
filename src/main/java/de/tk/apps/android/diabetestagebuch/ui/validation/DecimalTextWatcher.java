/*
 * A TextWatcher tied to one EditText that trims input in afterTextChanged, finding the first
 * separator and deleting everything after the character that follows it. The other two callbacks
 * do nothing.
 */
package de.tk.apps.android.diabetestagebuch.ui.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps decimal input to one digit after the first fullstop or comma.
 */
public class DecimalTextWatcher implements TextWatcher {
    /**
     * Held only to detach and re-attach this watcher around the cut.
     */
    private EditText editText;

    public DecimalTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no implementation needed.
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // no implementation needed.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // cut everything after the first digit behind the first fullstop or comma, so "5,25" becomes "5,2".
        for (int i = 0; i < s.length(); i++) {
            final char currentCharacter = s.charAt(i);
            if (currentCharacter == ',' || currentCharacter == '.') {
                // i + 2 is the first index past the kept digit. For "12.345", i is 2, so delete(4,
                // 6) leaves "12.3"; "12." or "12.3" is left alone.
                if (s.length() > i + 2) {
                    // Taken off while cutting, so the nested change does not reach it again.
                    editText.removeTextChangedListener(this);
                    s.delete(i + 2, s.length());
                    editText.addTextChangedListener(this);
                }
                // Stops at the first separator even when nothing was cut, so a later separator
                // never starts a new count.
                break;
            }
        }
    }
}
