/*
 * Tests the data export screen. The user picks a month range with date pickers, sets an export
 * password and confirms with the account password in a dialog before the backend records the
 * export. The range pickers keep the range valid by moving the other end. A wrong account password
 * brings the dialog back with an error; cancel forgets what was typed; an unreachable backend
 * gives a snackbar. Every test signs in first and then builds the screen directly.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataExportTest extends AppTestBase {

    DataExportActivity activity;
    /**
     * The first day of the current month at midnight; every picked date is a whole number of
     * months before it.
     */
    final DateTime month = new DateTime().withDayOfMonth(1).withTimeAtStartOfDay();

    @Before
    public void openExport() {
        signIn("anna", false);
        activity = Robolectric.buildActivity(DataExportActivity.class).setup().get();
    }

    void pick(int fieldId, DateTime date) {
        activity.findViewById(fieldId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag(DatePickerFragment.TAG);
        ((DatePickerDialog) picker.getDialog()).updateDate(date.getYear(), date.getMonthOfYear() - 1, 1);
        ((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the field update the confirmation posts, so the caller can read the fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps export and returns the password dialog. */
    AlertDialog export() {
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog that asks for the account password before anything is sent.
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG)).getDialog();
    }

    static void confirm(AlertDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedRangeAndPasswordAreExportedAfterTheParticipantPasswordAndTheFormResets() {
        // Choosing 2 months back for the end moves the start to the same month, so the start is
        // never after the end.
        pick(R.id.to, month.minusMonths(2));  // before from: from follows
        assertEquals(DateFormats.formatMonthYear(month.minusMonths(2)), text(R.id.from));
        // A start 9 months back makes the end follow to 4 months back: months -9 to -4 are six
        // months counting both ends.
        pick(R.id.from, month.minusMonths(9));  // more than six months: to follows
        assertEquals(DateFormats.formatMonthYear(month.minusMonths(4)), text(R.id.to));
        ((EditText) activity.findViewById(R.id.data_export_password)).setText("geheim");

        confirm(export(), "anna-pw");
        await(() -> backend.exports().size() == 1);
        JsonObject export = backend.exports().get(0);
        // The range is sent as seconds since the epoch, with the start at the first day of its
        // month.
        assertEquals(month.minusMonths(9).getMillis() / 1000, export.get("from").getAsLong());
        assertEquals(month.minusMonths(4).getMillis() / 1000, export.get("to").getAsLong());
        assertEquals("geheim", export.get("password").getAsString());
        assertTrue(ShadowToast.showedToast("Der Datenexport wird per E-Mail versendet."));
        // After a successful export both dates and the export password are cleared, and the button
        // is disabled again.
        assertEquals("", text(R.id.from) + text(R.id.to) + text(R.id.data_export_password));
        assertFalse(activity.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void infoOpensItsDialogAndForgotPasswordNeedsABrowser() {
        // The info dialog is identified by its message argument.
        activity.findViewById(R.id.info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        assertEquals(R.string.data_export_info_msg, info.getArguments().getInt("arg_message_id"));
        activity.findViewById(R.id.forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // clicks are taken again
        // With no browser registered, the forgot-password link only shows this toast.
        assertEquals(activity.getString(R.string.no_browser_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordAsksAgainCancelForgetsItAndOtherFailuresShowASnackbar() {
        ((EditText) activity.findViewById(R.id.data_export_password)).setText("geheim");
        AlertDialog dialog = export();
        // Confirm stays disabled while the account password field is empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        confirm(dialog, "falsch");
        // A wrong password comes back as a new export dialog fragment, so the test waits for one
        // whose dialog exists.
        await(() -> {
            DialogFragment again = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
            return again instanceof DataExportDialogFragment && again.getDialog() != null;
        });
        dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG)).getDialog();
        // The rejected password stays in the field, with the error shown under it.
        assertEquals("falsch", ((EditText) dialog.findViewById(R.id.password)).getText().toString());
        assertEquals("Das Passwort ist falsch.", ((TextInputLayout) dialog.findViewById(R.id.password_layout)).getError().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // Cancelling, then exporting again, gives a dialog with an empty password field.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = export();
        assertEquals("", ((EditText) dialog.findViewById(R.id.password)).getText().toString());

        // With the backend down the password can't be checked, so a snackbar appears and nothing
        // is exported.
        backend.stop();
        confirm(dialog, "anna-pw");
        await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Das Passwort konnte nicht geprüft werden.",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertTrue(backend.exports().isEmpty());
    }
}
