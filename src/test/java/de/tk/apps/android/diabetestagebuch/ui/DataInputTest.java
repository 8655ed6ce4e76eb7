/*
 * Drives the measurement entry screen through its views under Robolectric and checks what reaches
 * the test backend. Each test signs a user in, opens the activity with an intent and types into
 * fields. Then save() presses the save button and reports any error dialog, and upload() runs the
 * started upload service so the backend holds the result. Saving only queues an upload, and
 * nothing is stored until upload() runs the service, so assertions on backend data must come after
 * it. The main looper is idled after clicks so posted work and dialogs settle before the next
 * check.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.LoadGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.queue.MeasurementUpload;
import de.tk.apps.android.diabetestagebuch.service.GlucoseMeasurementTaskService;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataInputTest extends AppTestBase {

    /**
     * The screen under test, replaced on every open call; the view helpers below always read from
     * the latest one.
     */
    DataInputActivity activity;

    void open(Intent intent) {
        activity = open(DataInputActivity.class, intent);
    }

    <T extends android.view.View> T view(int id) {
        return activity.findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        // Idles the main looper so work the click posts, such as a dialog or a state change, has
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves, and returns the message of the error dialog shown, or 0. */
    int save() {
        click(R.id.button);
        // The error dialog is looked up by tag, and no fragment with that tag means the input
        // passed validation, so 0 is returned.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        if (dialog == null) return 0;
        // Dismissing and idling clears the screen for the next save in the same test, so a later
        // lookup cannot find this stale dialog.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The arguments were set when the dialog was created and are still readable after
        // dismissal; a carbs value of 41, for example, yields R.string.carbs_error_bu.
        return dialog.getArguments().getInt("arg_message_id");
    }

    /** The queued upload's action; the upload service it starts sends it to the backend. */
    String upload() {
        // Peeks before the service runs, because the entry leaves the queue once sent, and the
        // object is kept so it can still be read afterwards.
        MeasurementUpload upload = Application.getInstance().getRepository().peek();
        Intent service = shadowOf(app()).getNextStartedService();
        // Fails unless the save started the upload service rather than some other component.
        assertEquals(GlucoseMeasurementTaskService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service's create and start command are
        // run here by hand.
        Robolectric.buildService(GlucoseMeasurementTaskService.class, service).create().startCommand(0, 1);
        // An empty queue is taken as the upload having finished.
        await(() -> Application.getInstance().getRepository().size() == 0);
        return upload.participantId;
    }

    @Test
    public void newEntryIsQueuedAsCreateAndStoredByTheBackend() {
        signIn("anna", false);
        open(new Intent(app(), DataInputActivity.class));  // as the drawer opens it
        type(R.id.glucose_input_amount, "120");
        click(R.id.insulin);
        ((Spinner) view(R.id.insulin_type)).setSelection(1);
        click(R.id.insulin_group_bolus);
        // The amount is typed with a decimal comma; the tag checked below shows "4.5", so the
        // comma is read as a decimal point.
        type(R.id.insulin_amount, "4,5");
        click(R.id.insulin_button);
        ViewGroup tags = view(R.id.insulin_box);
        // The last child of the insulin box is the tag the button just added.
        assertTrue(((TextView) tags.getChildAt(tags.getChildCount() - 1).findViewById(R.id.text)).getText().toString().contains("(4.5 "));
        click(R.id.carbs);
        type(R.id.carbs_amount, "3");
        ((Spinner) view(R.id.meal_type)).setSelection(1);
        type(R.id.comment_value, "Pizza");
        // 0 means no error dialog came up, so the entry was queued.
        assertEquals(0, save());

        assertEquals("de.tk.apps.android.diabetestagebuchaction.CREATE", upload());
        JsonObject stored = backend.measurements("anna").get(0);
        assertEquals(120, stored.get("glucoseConcentrationInMgPerDl").getAsInt());
        // The stored pen list holds exactly the one insulin chosen, with the amount 4.5 taken from
        // the typed "4,5".
        assertEquals(JsonParser.parseString("[{\"insulinTypeId\": 11, \"name\": \"Humalog\", \"insulinGroup\": \"BOLUS\","
                + " \"insulinAmount\": 4.5}]"), stored.get("insulinPenTypes"));
        assertEquals(3, stored.get("carbohydrateInBreadUnit").getAsDouble(), 0);
        // Meal spinner index 1 ends up as BEFOREMEAL, and manual input is marked with the source
        // PHONE_MANUAL.
        assertEquals("BEFOREMEAL", stored.get("meal").getAsString());
        assertEquals("Pizza", stored.get("comment").getAsString());
        assertEquals("PHONE_MANUAL", stored.get("source").getAsString());
    }

    @Test
    public void editingAnEntryShowsItsValuesAndPutsTheChange() {
        // The entry exists only on the backend until the load event after sign-in copies it into
        // local storage, where the edit screen looks it up by id.
        long id = backend.addMeasurement("anna", JsonParser.parseString(
                "{\"measurementTime\": 1700000000, \"glucoseConcentrationInMgPerDl\": 100, \"comment\": \"alt\","
                + " \"insulinPenTypes\": [], \"insulinTabletTypes\": [], \"keywords\": []}").getAsJsonObject());
        signIn("anna", false);
        Application.getInstance().getBus().post(new LoadGlucoseMeasurementDataEvent());
        await(() -> !AppPreferences.getGlucoseMeasurements(app()).isEmpty());

        // as a tap on the entry in the evaluation table opens it
        Intent intent = new Intent(app(), DataInputActivity.class);
        intent.setAction("de.tk.apps.android.diabetestagebuch.action.EDIT");
        intent.putExtra("de.tk.apps.android.diabetestagebuchextra.ID", id);
        intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
        open(intent);
        // The edit screen fills its fields from the stored entry.
        assertEquals("100", text(R.id.glucose_input_amount));
        assertEquals("alt", text(R.id.comment_value));

        type(R.id.glucose_input_amount, "130");
        assertEquals(0, save());
        assertEquals("de.tk.apps.android.diabetestagebuchaction.UPDATE", upload());
        JsonObject stored = backend.measurements("anna").get(0);
        // The backend still holds the same id, so the change replaced the entry instead of adding
        // a second one.
        assertEquals(id, stored.get("id").getAsLong());
        assertEquals(130, stored.get("glucoseConcentrationInMgPerDl").getAsInt());
        assertEquals(1700000000L, stored.get("measurementTime").getAsLong());  // seconds
        assertEquals("alt", stored.get("comment").getAsString());

        // only the date changes
        DateTime dayBefore = new DateTime(1700000000000L).minusDays(1);
        open(intent);
        click(R.id.glucose_input_date);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("date_picker")).getDialog();
        // DatePickerDialog counts months from 0 and Joda from 1, hence the minus 1.
        picker.updateDate(dayBefore.getYear(), dayBefore.getMonthOfYear() - 1, dayBefore.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, save());
        upload();
        // The test expects the day before at the entry's original hour and minute, with seconds
        // set to 0, compared in seconds; changing only the date keeps the time of day.
        assertEquals(dayBefore.withSecondOfMinute(0).getMillis() / 1000, backend.measurements("anna").get(0).get("measurementTime").getAsLong());
    }

    @Test
    public void inputErrorsAreShownAndNothingIsSaved() {
        signIn("anna", false);  // mg/dl, tablets and insulin
        open(new Intent(app(), DataInputActivity.class));
        // 601 is over the mg/dl limit: the field layout shows an error as soon as it is typed, and
        // saving shows the info message.
        type(R.id.glucose_input_amount, "601");
        assertNotNull(((TextInputLayout) view(R.id.glucose_input_layout)).getError());
        assertEquals(R.string.glucose_input_info_msg, save());

        // Clearing glucose lets the carbs check run on its own; both 41 and 0 are refused with the
        // bread unit message, so 0 is outside the accepted range.
        type(R.id.glucose_input_amount, "");
        type(R.id.carbs_amount, "41");
        assertEquals(R.string.carbs_error_bu, save());
        type(R.id.carbs_amount, "0");
        assertEquals(R.string.carbs_error_bu, save());

        type(R.id.carbs_amount, "");
        // With every field empty, a user with tablet and insulin therapy gets the therapy-specific
        // error, and the empty repository shows that no refused save queued anything.
        assertEquals(R.string.glucose_input_error_therapy_tablets_and_insulin, save());
        assertEquals(0, Application.getInstance().getRepository().size());

        // This user's units are mmol/l and carb units, so "33,5" exceeds the glucose limit and
        // "40,5" gets the carb unit message instead of the bread unit one.
        signIn("ben", false);  // mmol/l, carb units
        open(new Intent(app(), DataInputActivity.class));
        type(R.id.glucose_input_amount, "33,5");
        assertEquals(R.string.glucose_input_info_msg, save());
        type(R.id.glucose_input_amount, "");
        type(R.id.carbs_amount, "40,5");
        assertEquals(R.string.carbs_error_cu, save());
        assertEquals(0, Application.getInstance().getRepository().size());
    }

    /**
     * Presses reset, requires the confirmation to be a YesNoDialog, and answers it with the given
     * button.
     */
    void answerReset(int button) {
        click(R.id.reset_button);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        assertTrue(dialog instanceof YesNoDialog);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetAsksAndYesRestartsAnEmptyFormWhileNoKeepsTheInput() {
        signIn("anna", false);
        open(new Intent(app(), DataInputActivity.class));
        type(R.id.glucose_input_amount, "120");

        // No keeps the activity open with the typed value and starts nothing.
        answerReset(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals("120", text(R.id.glucose_input_amount));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Yes finishes this activity and starts a new one, and opening that started intent shows
        // an empty form.
        answerReset(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        open(started());
        assertEquals("", text(R.id.glucose_input_amount));
    }
}
