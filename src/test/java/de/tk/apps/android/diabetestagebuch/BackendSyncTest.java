/*
 * Robolectric tests that drive the app's bus-triggered loading, password check and upload queue
 * against a BackendStub listening on the port of the endpoint system property. Before each test,
 * an account is given a fresh secret and an encrypted token for anna is stored; after each test,
 * the stub is stopped. Results arrive asynchronously, so every check goes through await, which
 * polls a condition while draining the main looper. All tests share the Application's bus and
 * repository.
 */
package de.tk.apps.android.diabetestagebuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import de.tk.apps.android.diabetestagebuch.event.LoadGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.event.LoadUserDataEvent;
import de.tk.apps.android.diabetestagebuch.events.ParticipantPasswordFailedEvent;
import de.tk.apps.android.diabetestagebuch.events.ValidateParticipantPasswordEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.queue.MeasurementQueue;
import de.tk.apps.android.diabetestagebuch.queue.MeasurementUpload;
import de.tk.apps.android.diabetestagebuch.service.GlucoseMeasurementTaskService;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.TokenCipher;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.BackendStub;

/** Stored data, the password check and the upload queue against the backend stand-in, signed in as anna. */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {

    private static final String SECRET = "de.tk.apps.android.diabetestagebuchauth.secret";
    private static final String CREATE = "de.tk.apps.android.diabetestagebuchaction.CREATE";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final AccountManager accounts = AccountManager.get(context);
    private final Account account = new Account("Diabetes-Tagebuch", "de.tk.apps.android.diabetestagebuch.auth");
    private final Bus bus = Application.getInstance().getBus();
    /**
     * Taken from the endpoint property so the stub listens on the port the app sends requests to.
     */
    private final int port = URI.create(System.getProperty("endpoint")).getPort();
    private BackendStub stub;

    @Before
    public void signIn() throws Exception {
        // Started first so it can issue anna's token below.
        stub = BackendStub.start(port);
        accounts.addAccountExplicitly(account, null, null);
        // The secret must exist before encryptToken is called, because TokenCipher derives its key
        // from it.
        accounts.setUserData(account, SECRET, TokenCipher.createSecret());
        // commit writes synchronously, so the token is in place before any test step reads it.
        prefs.edit().putString("pref_token", TokenCipher.encryptToken(context, stub.issueToken("anna"))).commit();
    }

    @After
    public void stopStub() {
        // Stopped after every test so the next one can bind the same port.
        stub.stop();
    }

    @Test
    public void loadedDataIsStoredEncryptedAndReadBackOnlyWithTheSecret() throws Exception {
        stub.addMeasurement("anna", JsonParser.parseString("{\"measurementTime\":1500000000,\"glucoseConcentrationInMgPerDl\":123}").getAsJsonObject());
        // Both loads are started by bus events; await then waits until both results appear in
        // preferences.
        bus.post(new LoadUserDataEvent());
        bus.post(new LoadGlucoseMeasurementDataEvent());
        await(() -> prefs.contains("pref_user_data") && prefs.contains("pref_glucose_measurement_data"));

        // Read through AppPreferences, which decrypts, while the raw preference string checked
        // below must not contain the hash in clear.
        assertEquals("5f1c0a9e3b7d4e21", AppPreferences.getUserData(context).getParticipantHash());
        assertEquals(123f, AppPreferences.getGlucoseMeasurements(context).get(0).getGlucoseConcentrationInMgPerDl(), 0f);
        assertFalse(prefs.getString("pref_user_data", null).contains("5f1c0a9e3b7d4e21"));

        // a new sign-in stores a new secret: what the old one encrypted can no longer be read
        accounts.setUserData(account, SECRET, TokenCipher.createSecret());
        // Every read now fails to decrypt, so each comes back as null or, for measurements, as an
        // empty list.
        assertNull(AppPreferences.getToken(context));
        assertNull(AppPreferences.getUserData(context));
        assertTrue(AppPreferences.getGlucoseMeasurements(context).isEmpty());
    }

    @Test
    public void wrongPasswordGivesFlagTrueAndOtherFailuresFlagFalse() throws Exception {
        List<Boolean> flags = new ArrayList<>();
        // Records each failure event's invalid flag in arrival order.
        bus.register(new Object() {
            @Subscribe
            public void onFlag(ParticipantPasswordFailedEvent event) {
                flags.add(event.invalid);
            }
        });
        bus.post(new ValidateParticipantPasswordEvent("wrong"));  // 403
        // Each wait lets one answer arrive before the next request, so the flags stay in request
        // order.
        await(() -> flags.size() == 1);
        // Without a token, the next check fails for a reason other than the password.
        prefs.edit().remove("pref_token").commit();
        bus.post(new ValidateParticipantPasswordEvent("anna-pw"));  // no token: 401
        await(() -> flags.size() == 2);
        // true marks a rejected password; false marks any other failure.
        assertEquals(List.of(true, false), flags);
    }

    @Test
    public void queuedUploadIsPersistedSentAndRemovedOn2xxAnd400ButKeptOn500() throws Exception {
        // Stores user data with participant hash p1, encrypted under the current secret, before
        // anything is uploaded.
        prefs.edit().putString("pref_user_data", TokenCipher.encrypt(context, "{\"participantHash\":\"p1\"}")).commit();
        MeasurementQueue queue = Application.getInstance().getRepository();
        GlucoseMeasurementDataDTO measurement = new GlucoseMeasurementDataDTO();
        measurement.setMeasurementTime(1500000000000L);
        measurement.setGlucoseConcentrationInMgPerDl(140f);
        queue.add(new MeasurementUpload(CREATE, measurement));
        // A queue newly created from storage already sees the entry, so add persists immediately.
        assertEquals(1, MeasurementQueue.create(context, Application.getInstance().getGson()).size());

        ServiceController<GlucoseMeasurementTaskService> service = Robolectric.buildService(GlucoseMeasurementTaskService.class).create();
        // Runs the service, which sends the queue; the entry leaves it once the stub accepts it.
        service.startCommand(0, 1);
        await(() -> queue.size() == 0);
        // The stub files the measurement under anna, the user of the stored token.
        assertEquals(140.0, stub.measurements("anna").get(0).get("glucoseConcentrationInMgPerDl").getAsDouble(), 0);

        queue.add(new MeasurementUpload(CREATE, (GlucoseMeasurementDataDTO) null));  // the stub answers 400
        service.startCommand(0, 2);
        // A 400 also empties the queue, so a rejected request is not retried.
        await(() -> queue.size() == 0);

        // Replaces the stub with a server on the same port that counts requests and answers 500
        // with no body, as -1 requests.
        stub.stop();
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            queue.add(new MeasurementUpload(CREATE, measurement));
            service.startCommand(0, 3);
            // Waits for the one request, then sleeps and drains the looper so any removal after
            // the answer would already have happened.
            await(() -> requests.get() == 1);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // The 500 leaves the entry queued for a later run.
            assertEquals(1, queue.size());
        } finally {
            // Runs even when an assertion fails, so the port is always released.
            failing.stop(0);
        }
    }

    @Test
    public void droppedUpdateOfAnUnknownIdLetsTheNextQueuedUploadGoOut() throws Exception {
        prefs.edit().putString("pref_user_data", TokenCipher.encrypt(context, "{\"participantHash\":\"p2\"}")).commit();
        MeasurementQueue queue = Application.getInstance().getRepository();
        GlucoseMeasurementDataDTO gone = new GlucoseMeasurementDataDTO();
        gone.setId(999L);
        gone.setMeasurementTime(1500000000000L);
        gone.setGlucoseConcentrationInMgPerDl(90f);
        queue.add(new MeasurementUpload("de.tk.apps.android.diabetestagebuchaction.UPDATE", gone));  // the stub answers 404
        GlucoseMeasurementDataDTO added = new GlucoseMeasurementDataDTO();
        added.setMeasurementTime(1500000060000L);
        added.setGlucoseConcentrationInMgPerDl(150f);
        queue.add(new MeasurementUpload(CREATE, added));

        // A single start must send both: the 404 for the unknown id drops the update instead of
        // blocking the create queued behind it.
        Robolectric.buildService(GlucoseMeasurementTaskService.class).create().startCommand(0, 1);
        await(() -> !stub.measurements("anna").isEmpty());
        assertEquals(150.0, stub.measurements("anna").get(0).get("glucoseConcentrationInMgPerDl").getAsDouble(), 0);
        // The queue is empty once the create has been accepted.
        await(() -> queue.size() == 0);
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so work posted to it
     * runs; past the deadline it fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
