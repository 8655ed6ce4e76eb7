/*
 * Shows or clears an error on the given TextInputLayout after every edit of a carbohydrate amount,
 * based on whether the text fits a fixed pattern checked through ViewUtils.matchesPatternOrEmpty.
 */
package de.tk.apps.android.diabetestagebuch.ui.validation;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

/**
 * Validates Input for Carbs.
 */
public final class CarbsTextWatcher implements TextWatcher {
    private TextInputLayout inputLayout;
    private String errorMessage;

    public CarbsTextWatcher(TextInputLayout inputLayout, String errorMessage) {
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

    @Override
    public final void afterTextChanged(Editable s) {
        // The four alternatives accept 10 to 39.9, 0.1 to 0.9 with an optional leading zero (".5"
        // or "0,5"), 40 or 40.0, and 1 to 9.9. At most one decimal is allowed, with a comma or a
        // dot. A trailing separator such as "12," also passes, while "0", "0.0" and "41" fail.
        final String regex = "[1-3][0-9](([,.][0-9])|[,.]){0,1}|0{0,1}[,.][1-9]|40([,.]0|[,.]){0,1}|[1-9](([,.][0-9]{0,1})|[,.]){0,1}";
        if (!ViewUtils.matchesPatternOrEmpty(regex, s)) {
            inputLayout.setError(errorMessage);
        } else {
            // Passing null removes an error shown by an earlier edit.
            inputLayout.setError(null);
        }
    }
}
