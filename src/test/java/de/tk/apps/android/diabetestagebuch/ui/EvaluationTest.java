/*
 * Tests the evaluation screen, which shows measurements as day tables in the user's units,
 * refreshes them from the backend and deletes entries in an action mode. Entries are placed on the
 * test backend with add, the activity is built and the main looper idled, and refresh then taps
 * the toolbar action and waits for the expected number of rows. Views are found by walking the
 * children of the tables container: TableHeadView children are day heads and TableView children
 * hold the rows. The delete test covers success, a failed delete of an entry the backend lacks,
 * and a delete that completes while the screen is paused.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.ui.view.TableHeadView;
import de.tk.apps.android.diabetestagebuch.ui.view.TableView;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest extends AppTestBase {

    /**
     * Midnight of the current day in the default zone; entries are placed relative to it, so they
     * fall on today or yesterday whenever the test runs.
     */
    final DateTime today = new DateTime().withTimeAtStartOfDay();

    /**
     * Each entry carries both glucose units and both carbohydrate units, so the test can see which
     * of each the screen picks for the user.
     */
    long add(String user, DateTime time, float mmol, float mg, float carbUnits, float breadUnits) {
        JsonObject m = new JsonObject();
        // The backend gets the time in seconds.
        m.addProperty("measurementTime", time.getMillis() / 1000);
        m.addProperty("glucoseConcentrationInMmolPerL", mmol);
        m.addProperty("glucoseConcentrationInMgPerDl", mg);
        m.addProperty("carbohydrateInCarbUnit", carbUnits);
        m.addProperty("carbohydrateInBreadUnit", breadUnits);
        return backend.addMeasurement(user, m);
    }

    static EvaluationActivity open() {
        // setup creates, starts and resumes the activity, and idling lets the work it posts on
        // start run.
        EvaluationActivity activity = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps refresh in the toolbar and waits until the table shows the given number of entries. Robolectric
     * draws no frames, so the test runs the refresh icon's rotation as a frame would.
     */
    static void refresh(EvaluationActivity activity, int entries) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_refresh).getActionView().performClick();
        // Also waits for refreshPending to turn false, so a refresh still running when the row
        // count already matches is not cut short.
        awaitRefreshed(fragment(activity).refreshView, () -> rows(activity).size() == entries && !fragment(activity).refreshPending);
    }

    static EvaluationFragment fragment(EvaluationActivity activity) {
        return (EvaluationFragment) activity.getFragmentManager().findFragmentById(R.id.evaluation_fragment);
    }

    static ArrayList<View> views(EvaluationActivity activity, Class<?> type) {
        ArrayList<View> views = new ArrayList<>();
        ViewGroup tables = activity.findViewById(R.id.tables);
        for (int i = 0; i < tables.getChildCount(); i++) {
            // Only direct children of the tables container are checked, in display order.
            if (type.isInstance(tables.getChildAt(i))) views.add(tables.getChildAt(i));
        }
        return views;
    }

    /** The rows of all days, top to bottom. */
    static ArrayList<ViewGroup> rows(EvaluationActivity activity) {
        ArrayList<ViewGroup> rows = new ArrayList<>();
        for (View table : views(activity, TableView.class)) {
            ViewGroup body = ((TableView) table).getBody();
            // Rows of all day tables are flattened, so index 0 is the first row of the first day
            // shown.
            for (int i = 0; i < body.getChildCount(); i++) rows.add((ViewGroup) body.getChildAt(i));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String snackbar(EvaluationActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void tableShowsTheDaysInTheUsersUnitsRefreshesAndADayHeadOpensDataInput() {
        signIn("ben", false);  // mmol/l and carb units
        add("ben", today.plusHours(8), 5.5f, 99, 3.5f, 3);
        add("ben", today.minusDays(1).plusHours(12), 7.2f, 130, 2, 1.5f);
        EvaluationActivity activity = open();
        assertEquals(1, views(activity, TableHeadView.class).size());  // nothing stored yet: today, no entries
        assertEquals(View.VISIBLE, views(activity, TableHeadView.class).get(0).findViewById(R.id.empty_row).getVisibility());

        // Two entries on two days give two heads once refreshed.
        refresh(activity, 2);
        ArrayList<View> heads = views(activity, TableHeadView.class);
        assertEquals(2, heads.size());
        // The mmol/l user sees that unit and carb units in the head, and 5.5 and 3.5 from the
        // entry instead of 99 and 3.
        assertEquals("BZ (mmol/l)", text(heads.get(0), R.id.glucose));
        assertEquals("KH (KE)", text(heads.get(0), R.id.carbs));
        assertEquals("5.5", text(rows(activity).get(0), R.id.glucose));
        assertEquals("3.5", text(rows(activity).get(0), R.id.carbs));
        assertEquals("7.2", text(rows(activity).get(1), R.id.glucose));

        // The second head is yesterday's; clicking its day starts data input to create an entry
        // dated yesterday at midnight, in milliseconds.
        heads.get(1).findViewById(R.id.day).performClick();
        Intent intent = started();
        assertEquals(DataInputActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("de.tk.apps.android.diabetestagebuch.action.CREATE", intent.getAction());
        assertEquals(today.minusDays(1).getMillis(), intent.getLongExtra("de.tk.apps.android.diabetestagebuchextra.DATE", 0));
    }

    @Test
    public void deleteModeDeletesTheSelectedEntriesOrSaysItCouldNot() {
        signIn("anna", false);  // mg/dl and bread units
        long kept = add("anna", today.plusHours(8), 5.5f, 99, 3.5f, 3);
        add("anna", today.plusHours(7), 6.1f, 110, 4, 3.5f);
        add("anna", today.minusDays(1).plusHours(12), 7.2f, 130, 2, 1.5f);
        EvaluationActivity activity = open();
        refresh(activity, 3);
        // The 08:00 entry comes before the 07:00 one, so rows within a day run from latest to
        // earliest; the mg/dl user sees 99, and 3 bread units shown as "3.0".
        assertEquals("99", text(rows(activity).get(0), R.id.glucose));
        assertEquals("3.0", text(rows(activity).get(0), R.id.carbs));

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        // Advances the looper a second so the action mode bar is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View actionModeBar = activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        assertEquals(View.VISIBLE, actionModeBar.getVisibility());
        // Selects the 07:00 entry and yesterday's, leaving the entry whose id is kept.
        rows(activity).get(1).performClick();
        rows(activity).get(2).performClick();
        // The overlay click confirms the delete; afterwards both the table and the backend hold
        // only the kept entry.
        activity.findViewById(R.id.overlay).performClick();
        await(() -> rows(activity).size() == 1);
        assertEquals(1, backend.measurements("anna").size());
        assertEquals(kept, backend.measurements("anna").get(0).get("id").getAsLong());
        assertEquals("99", text(rows(activity).get(0), R.id.glucose));
        assertEquals("Die Einträge wurden gelöscht.", snackbar(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        // The bar is hidden a second after the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, actionModeBar.getVisibility());

        // an entry the backend does not hold
        GlucoseMeasurementDataDTO unknown = new GlucoseMeasurementDataDTO();
        unknown.setId(999L);
        unknown.setMeasurementTime(today.plusHours(9).getMillis());
        ArrayList<GlucoseMeasurementDataDTO> stored = new ArrayList<>();
        stored.add(unknown);
        AppPreferences.saveGlucoseMeasurements(app(), stored);
        EvaluationActivity second = open();
        shadowOf(second).clickMenuItem(R.id.menu_delete);
        rows(second).get(0).performClick();
        second.findViewById(R.id.overlay).performClick();
        await(() -> "Die Einträge konnten nicht gelöscht werden.".equals(snackbar(second)));
        assertEquals(1, backend.measurements("anna").size());

        // requested and done while the screen is in the background
        ActivityController<EvaluationActivity> controller = Robolectric.buildActivity(EvaluationActivity.class).setup();
        EvaluationActivity third = controller.get();
        refresh(third, 1);
        shadowOf(third).clickMenuItem(R.id.menu_delete);
        rows(third).get(0).performClick();
        controller.pause();
        third.findViewById(R.id.overlay).performClick();
        await(() -> rows(third).isEmpty());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume no alert dialog fragment is present.
        assertNull(third.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG));
    }
}
