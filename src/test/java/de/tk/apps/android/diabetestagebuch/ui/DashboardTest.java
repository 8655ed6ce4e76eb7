/*
 * Tests the dashboard: loading user data and measurements, the per-day plot, manual glucose entry
 * with its validation, and the queued upload. It subscribes itself to the app's event bus only
 * while the dashboard opens. This lets it wait until both load events have arrived and the refresh
 * started on resume has ended. Entries go into the application's repository queue. A started
 * service intent is then run by hand to do the upload. When offline, the queue is written to a
 * per-participant file. A connectivity receiver is enabled, and once network returns it disables
 * itself and starts the upload again.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.GlucoseMeasurementDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.event.UserDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.receiver.ConnectivityChangeReceiver;
import de.tk.apps.android.diabetestagebuch.service.GlucoseMeasurementTaskService;
import stubs.BackendStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestBase {

    DashboardActivity activity;

    /**
     * Set by the bus handlers below, and reset before each dashboard opens so that only that
     * dashboard's loads count.
     */
    boolean userDataLoaded, measurementsLoaded;

    @Subscribe
    public void onUserDataLoadedEvent(UserDataLoadedEvent event) {
        userDataLoaded = true;
    }

    @Subscribe
    public void onGlucoseMeasurementDataLoadedEvent(GlucoseMeasurementDataLoadedEvent event) {
        measurementsLoaded = true;
    }

    void openDashboard(String user) {
        signIn(user, false);
        userDataLoaded = measurementsLoaded = false;
        // Registering only after sign-in means events from the sign-in flow itself are not
        // counted.
        Application.getInstance().getBus().register(this);
        activity = open(DashboardActivity.class, new Intent(app(), DashboardActivity.class));
        // the loads of the start have arrived and the refresh started on resume has ended
        awaitRefreshed(view(R.id.refresh_icon), () -> userDataLoaded && measurementsLoaded && view(R.id.refresh).isEnabled());
        // Unregistered once loading has ended, so later events no longer touch the flags.
        Application.getInstance().getBus().unregister(this);
    }

    <T extends android.view.View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(String amount) {
        ((EditText) view(R.id.glucose_input_amount)).setText(amount);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    android.app.Dialog picker(String tag) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    int queued() {
        // The number of entries still waiting in the upload queue.
        return Application.getInstance().getRepository().size();
    }

    /** Runs the upload service the queue started, as the system would. */
    void runUploadService() {
        // Takes (and removes) the next started service intent, and fails if it is not the upload
        // service.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(GlucoseMeasurementTaskService.class.getName(), service.getComponent().getClassName());
        // Creating and starting the service directly stands in for the system, because Robolectric
        // does not run started services by itself.
        Robolectric.buildService(GlucoseMeasurementTaskService.class, service).create().startCommand(0, 1);
    }

    void measure(DateTime time, int mgPerDl) {
        // Stores the measurement for the fixed account, with the time in whole seconds since the
        // epoch.
        backend.addMeasurement("anna", JsonParser.parseString("{\"measurementTime\": " + time.getMillis() / 1000
                + ", \"glucoseConcentrationInMgPerDl\": " + mgPerDl + "}").getAsJsonObject());
    }

    /** The plotted points as "day hour=value". */
    List<String> points() {
        List<String> points = new ArrayList<>();
        for (XYSeries series : ((XYPlot) view(R.id.plot)).getSeriesSet()) {
            for (int i = 0; i < series.size(); i++) {
                // X values are epoch milliseconds, formatted as day, month and hour:minute; Y is
                // the plotted value.
                points.add(new DateTime(series.getX(i).longValue()).toString("d.M. HH:mm") + "=" + series.getY(i));
            }
        }
        return points;
    }

    @Test
    public void loadsUserDataAndMeasurementsAndPlotsOneDayAtATime() {
        // Midnight today in the default zone, so the day boundaries match what the plot shows.
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        measure(today.plusHours(8).plusMinutes(10), 120);
        measure(today.plusHours(8).plusMinutes(40), 140);
        measure(today.minusDays(1).plusHours(9), 200);
        openDashboard("anna");

        // The two readings at 08:10 and 08:40 are merged into one 08:00 point: (120 + 140) / 2 =
        // 130.0.
        assertTrue(points().contains(today.toString("d.M.") + " 08:00=130.0"));  // the hour's average
        // Yesterday's 200 is not plotted while today is shown.
        assertFalse(points().toString().contains("=200.0"));
        // Next is disabled because today is the newest day.
        assertFalse(view(R.id.glucose_history_next).isEnabled());

        click(R.id.glucose_history_prev);
        assertEquals(today.minusDays(1).toString("EEEE, d.M.yyyy"), text(R.id.glucose_history_date));
        assertTrue(points().contains(today.minusDays(1).toString("d.M.") + " 09:00=200.0"));
        click(R.id.glucose_history_next);
        assertEquals(today.toString("EEEE, d.M.yyyy"), text(R.id.glucose_history_date));
    }

    @Test
    public void validValueIsQueuedAndUploadedWhileAnOutOfRangeValueIsNotSaved() {
        openDashboard("ben");  // mmol/l
        DateTime yesterday = DateTime.now().minusDays(1);
        click(R.id.glucose_input_date);
        ((DatePickerDialog) picker("date_picker")).updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        ((AlertDialog) picker("date_picker")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.glucose_input_time);
        ((TimePickerDialog) picker("time_picker")).updateTime(10, 30);
        ((AlertDialog) picker("time_picker")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker's confirmation is posted, so the looper is idled before typing.
        shadowOf(Looper.getMainLooper()).idle();

        // 33,5 mmol/l is out of the accepted range, and the field shows the mmol error at once.
        type("33,5");
        assertEquals(app().getString(R.string.glucose_input_error_mmol), ((TextInputLayout) view(R.id.glucose_input_layout)).getError());
        click(R.id.button);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        assertEquals(R.string.glucose_input_info_msg, dialog.getArguments().getInt("arg_message_id"));
        // Tapping save with the invalid value only shows the info dialog and queues nothing.
        assertEquals(0, queued());
        // A lone comma is not a number. Save must show a new dialog fragment instead of the
        // earlier one, and still queue nothing.
        type(",");
        click(R.id.button);
        assertNotSame(dialog, activity.getFragmentManager().findFragmentByTag(AlertDialogFragment.TAG));
        assertEquals(0, queued());

        // Input is cut to one decimal digit: typing 6,55 leaves 6,5.
        type("6,55");
        assertEquals("6,5", text(R.id.glucose_input_amount));
        assertNull(((TextInputLayout) view(R.id.glucose_input_layout)).getError());
        click(R.id.button);
        assertEquals(1, queued());

        runUploadService();
        // The upload runs off the main thread, so the test polls until the queue is empty.
        await(() -> queued() == 0);
        JsonObject stored = backend.measurements("ben").get(0);
        assertEquals(6.5, stored.get("glucoseConcentrationInMmolPerL").getAsDouble(), 0);
        // The stored time is yesterday at 10:30:00 in seconds, built from the two picker values.
        assertEquals(yesterday.withTime(10, 30, 0, 0).getMillis() / 1000, stored.get("measurementTime").getAsLong());
    }

    @Test
    public void offlineTheUploadStaysInTheParticipantsQueueFileUntilTheNetworkReturns() throws Exception {
        openDashboard("anna");
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network plus a stopped backend makes both the refresh and the upload fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        backend.stop();

        click(R.id.refresh);
        // The snackbar view appears only after the failed refresh, so the test waits for it.
        await(() -> view(android.support.design.R.id.snackbar_text) != null);
        assertEquals(app().getString(R.string.connectivity_error), text(android.support.design.R.id.snackbar_text));

        type("120");
        click(R.id.button);
        assertEquals(app().getString(R.string.entry_stored_offline), ShadowToast.getTextOfLatestToast());
        runUploadService();
        ComponentName receiver = new ComponentName(app(), ConnectivityChangeReceiver.class);
        // After a failed upload attempt the service enables the connectivity receiver, and the
        // entry stays queued.
        await(() -> app().getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertEquals(1, queued());

        // a restart reads the queue back from the participant's file
        Application.getInstance().repository = null;
        assertTrue(new File(app().getFilesDir(), "glucose_measurement_task_queue_5f1c0a9e3b7d4e21").exists());
        assertEquals(1, queued());

        // The new backend listens on the same port the app already uses.
        backend = BackendStub.start(URI.create(System.getProperty("endpoint")).getPort());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        signIn("anna", false);  // the new stand-in knows no old session
        while (shadowOf(app()).getNextStartedService() != null) ;
        new ConnectivityChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));  // as the system delivers it to the enabled receiver
        // The receiver turns itself off once it has seen connectivity again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager().getComponentEnabledSetting(receiver));
        runUploadService();
        await(() -> queued() == 0);
        assertEquals(120, backend.measurements("anna").get(0).get("glucoseConcentrationInMgPerDl").getAsInt());
    }
}
