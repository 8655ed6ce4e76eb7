/*
 * Validates blood glucose typed in mmol/l after every edit and sets or clears the layout's error.
 * The DecimalTextWatcher base handles the same Editable before the range check runs.
 */
package de.tk.apps.android.diabetestagebuch.ui.validation;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.widget.EditText;

import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * Validates Input for BG units in mmol/l.
 */
public final class MmolInputValidator extends DecimalTextWatcher {
    private TextInputLayout inputLayout;
    private String errorMessage;

    public MmolInputValidator(EditText editText, TextInputLayout inputLayout, String errorMessage) {
        super(editText);
        this.inputLayout = inputLayout;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The base class runs first, so the pattern below sees the text as the base left it.
        super.afterTextChanged(s);

        // check for valid numbers between 1.0 and 33.0
        final String regex = "([1-9]|[1-2][0-9]|3[0-2])([.,]{0,1}|[.,][0-9])|33([.,]{0,1}|[,.]0)";
        // The numbers 1 to 32 may take any one decimal, but 33 allows only ".0" or a bare
        // separator. So "32.9" and "33," pass, while "33.5" and "0.5" fail.
        if (!ViewUtils.matchesPatternOrEmpty(regex, s)) {
            inputLayout.setError(errorMessage);
        } else {
            inputLayout.setError(null);
        }
    }
}
