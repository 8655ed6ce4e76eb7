/*
 * Static helpers for screens: switching activities without animation, enabling a view once input
 * fields are filled, swapping fragments by tag, hiding the keyboard, parsing numbers typed with a
 * comma, and formatting floats. None keeps state, and the format helpers return null for null
 * input.
 */
package de.tk.apps.android.diabetestagebuch.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViewUtils {

    public static void startActivityAndFinish(Activity activity, Intent intent) {
        // The flag and overridePendingTransition(0, 0) together suppress both the opening and the
        // closing animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    public static void setEnabledIfFieldsFilled(View view, EditText... editTexts) {
        boolean enabled = true;
        // Text is trimmed, so whitespace-only fields count as empty, and with no fields passed the
        // view is enabled.
        for (int i = 0; i < editTexts.length; i++) {
            if (TextUtils.isEmpty(getTrimmedText(editTexts[i]))) {
                enabled = false;
                break;
            }
        }
        view.setEnabled(enabled);
    }

    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static void replaceFragmentByTag(FragmentManager fragmentManager, Fragment fragment, String tag) {
        Fragment savedFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Remove and add share one transaction, so the swap lands in a single commit, and
        // add(fragment, tag) attaches the fragment without a container view.
        // commitAllowingStateLoss avoids the exception thrown after state is saved, but then the
        // change can be lost on restore.
        if (savedFragment != null) {
            fragmentTransaction.remove(savedFragment);
        }
        fragmentTransaction.add(fragment, tag).commitAllowingStateLoss();
    }

    public static void removeFragmentByTag(FragmentManager fragmentManager, String tag) {
        Fragment savedFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // When no fragment has the tag, nothing is committed.
        if (savedFragment != null) {
            fragmentTransaction.remove(savedFragment).commitAllowingStateLoss();
        }
    }

    public static void hideSoftKeyboard(final Context context, final View view) {
        // A null view is ignored.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float parseLocalizedFloat(CharSequence text) {

        // Also accept a comma as decimal separator, e.g. 100,0
        final String preparsedValue = text.toString().replace(",", ".");

        // Text such as 1.000,5 becomes 1.000.5, and parseFloat throws NumberFormatException.
        return Float.parseFloat(preparsedValue);
    }

    public static String formatLocalizedOneDecimal(Float value) {
        String textValue = null;
        if (value != null) {
            // Symbols come from the default locale, so 5 gives 5.0 in an English locale and 5,0 in
            // a German one, and 5.25 rounds half-even to 5.2.
            final DecimalFormat numberFormat = new DecimalFormat("#0.0");
            numberFormat.applyPattern("#0.0");
            textValue = numberFormat.format(value);
        }
        return textValue;
    }

    public static String formatLocalizedShort(Float value) {
        String textValue = null;
        if (value != null) {
            // With no minimum digits, 5.0 gives 5, 12.34 gives 12.3 and 0.5 gives .5, with no
            // leading zero.
            final DecimalFormat numberFormat = new DecimalFormat("##.#");
            numberFormat.applyPattern("##.#");
            textValue = numberFormat.format(value);
        }
        return textValue;
    }

    public static boolean matchesPattern(String regex, CharSequence value) {
        // The whole value must match, not just a part of it, and the regex is compiled again on
        // each call.
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static boolean matchesPatternOrEmpty(String regex, CharSequence value) {
        // Null or empty input counts as a match, so optional fields pass.
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static String formatOneDecimal(Float value) {

        String textValue = null;
        if (value != null) {
            final DecimalFormat numberFormat = new DecimalFormat("#0.0");
            // Same pattern as formatLocalizedOneDecimal, so the default locale sets the separator
            // here too.
            textValue = numberFormat.format(value);
        }
        return textValue;
    }

    public static String formatWholeNumber(Float value) {

        String textValue = null;
        if (value != null) {
            final DecimalFormat numberFormat = new DecimalFormat("###");
            // Rounds half-even to a whole number, so 12.5 gives 12 and 13.5 gives 14.
            textValue = numberFormat.format(value);
        }
        return textValue;
    }

    /**
     * Rechnet einen festen Abstand von 8 dp in Pixel um
     *
     * @param context der Kontext
     * @return Pixel
     */
    public static int dpToPx(Context context) {
        // With density 1.5 this gives 12 px, and the cast truncates, so density 1.33 gives 10.64
        // and then 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
                .getDisplayMetrics());
    }
}
