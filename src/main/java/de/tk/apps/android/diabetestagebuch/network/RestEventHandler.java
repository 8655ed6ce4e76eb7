/*
 * Turns request events from an Otto bus into RestApi calls and turns their results into follow-up
 * events or toasts. Each @Subscribe method runs when a matching event is posted, builds the
 * request, usually with the token stored in AppPreferences, and attaches a callback that Retrofit
 * invokes asynchronously. Measurement and user-data results pass through separate callback and
 * save-task classes, which read this object's context and eventBus fields. A successful delete
 * posts LoadGlucoseMeasurementDataEvent, which this same handler picks up to fetch the list again.
 */
package de.tk.apps.android.diabetestagebuch.network;

import android.content.Context;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.ContactEvent;
import de.tk.apps.android.diabetestagebuch.event.DeleteGlucoseMeasurementDataFailedEvent;
import de.tk.apps.android.diabetestagebuch.events.ParticipantPasswordFailedEvent;
import de.tk.apps.android.diabetestagebuch.events.LoadTokenEvent;
import de.tk.apps.android.diabetestagebuch.event.LoadGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.event.LoadUserDataEvent;
import de.tk.apps.android.diabetestagebuch.event.ParticipantPasswordValidatedEvent;
import de.tk.apps.android.diabetestagebuch.events.DeleteGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.events.ValidateParticipantPasswordEvent;
import de.tk.apps.android.diabetestagebuch.events.TimeRangeEvent;
import de.tk.apps.android.diabetestagebuch.events.TokenEvent;
import de.tk.apps.android.diabetestagebuch.events.LoadKeepAliveTokenEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.DeleteGlucoseMeasurementDataListDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.ExportDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.ParticipantPasswordDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.TokenDTO;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class RestEventHandler {

    /**
     * Package-private so that the callbacks and save tasks in this package can reach the context
     * and the bus; the context is also used to show toasts.
     */
    Context context;

    com.squareup.otto.Bus eventBus;

    private RestApi restApi;

    /**
     * Otto delivers events only to registered objects, and this constructor does not register the
     * handler.
     */
    public RestEventHandler(Context context, RestApi restApi, com.squareup.otto.Bus eventBus) {
        this.context = context;
        this.restApi = restApi;
        this.eventBus = eventBus;
    }

    @Subscribe
    public void onLoadTokenEvent(LoadTokenEvent e) {
        // e.token is sent unchanged as the Authorization value. A failure produces no event.
        this.restApi.getToken(e.token, new Callback<TokenDTO>() {
            @Override
            public void success(final TokenDTO token, final Response response) {
                RestEventHandler.this.eventBus.post(new TokenEvent(token));
            }

            @Override
            public void failure(final RetrofitError error) {
            }
        });
    }

    @Subscribe
    public void onLoadKeepAliveTokenEvent(LoadKeepAliveTokenEvent e) {
        // e.token is sent as the Authorization value. Both token paths produce the same
        // TokenEvent.
        this.restApi.getKeepAliveToken(e.token, new Callback<TokenDTO>() {
            @Override
            public void success(final TokenDTO token, final Response response) {
                RestEventHandler.this.eventBus.post(new TokenEvent(token));
            }

            @Override
            public void failure(final RetrofitError error) {
            }
        });
    }

    @Subscribe
    public void onLoadUserData(final LoadUserDataEvent e) {
        // Reads the token from preferences on every call rather than caching it, and nothing in
        // the event is used.
        this.restApi.getUserData(AppPreferences.getToken(this.context), new UserDataCallback(this));
    }

    @Subscribe
    public void onLoadGlucoseMeasurementDataEvent(LoadGlucoseMeasurementDataEvent e) {
        // On success the list is saved in the background and then
        // GlucoseMeasurementDataLoadedEvent is posted, as GlucoseDataCallback does.
        this.restApi.getGlucoseMeasurementData(AppPreferences.getToken(this.context), new GlucoseDataCallback(this));
    }

    @Subscribe
    public void onDeleteGlucoseMeasurementDataEvent(DeleteGlucoseMeasurementDataEvent e) {
        final DeleteGlucoseMeasurementDataListDTO dto = new DeleteGlucoseMeasurementDataListDTO();
        // All ids from the event go into one batch-delete body, so a single POST removes them all.
        dto.setMeasurementIds(e.ids);
        this.restApi.deleteGlucoseMeasurementData(AppPreferences.getToken(this.context), dto, new ResponseCallback() {
            @Override
            public void success(final Response response) {
                // Posting the load event makes this handler refetch the whole list instead of
                // removing entries locally, so the stored list comes from the server.
                RestEventHandler.this.eventBus.post(new LoadGlucoseMeasurementDataEvent());
            }

            @Override
            public void failure(final RetrofitError error) {
                // Every failure, whether HTTP or network, posts the same failed event with no
                // detail.
                RestEventHandler.this.eventBus.post(new DeleteGlucoseMeasurementDataFailedEvent());
            }
        });
    }

    @Subscribe
    public void onTriggerContactEvent(final ContactEvent e) {
        // Both outcomes only show a toast through the stored context and post no event, and the
        // failure toast stays on screen longer.
        this.restApi.triggerContactMail(AppPreferences.getToken(this.context), e.contact, new ResponseCallback() {
            @Override
            public void success(final Response response) {
                Toast.makeText(RestEventHandler.this.context, R.string.msg_has_been_sent,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(final RetrofitError error) {
                Toast.makeText(RestEventHandler.this.context, R.string.msg_could_not_be_sent,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Subscribe
    public void onValidateParticipantPasswordEvent(ValidateParticipantPasswordEvent e) {
        // The password travels in the body, while the session token goes in the header as with the
        // other data calls.
        final ParticipantPasswordDTO participantPasswordDTO = new ParticipantPasswordDTO(e.password);
        this.restApi.validateParticipantPassword(AppPreferences.getToken(this.context), participantPasswordDTO,
                new ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        RestEventHandler.this.eventBus.post(new ParticipantPasswordValidatedEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        boolean incorrect = false;
                        // Only 400 and 403 mean a wrong password. Other HTTP statuses, and network
                        // or conversion errors, give ParticipantPasswordFailedEvent(false).
                        if (error.getKind().equals(RetrofitError.Kind.HTTP)) {
                            // Example: a 403 reply sets incorrect to true, while a 401 or 500
                            // matches no case and leaves it false.
                            switch (error.getResponse().getStatus()) {
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                case HttpURLConnection.HTTP_FORBIDDEN:
                                    incorrect = true;
                            }
                        }

                        RestEventHandler.this.eventBus.post(new ParticipantPasswordFailedEvent(incorrect));
                    }
                });
    }

    @Subscribe
    public void onTriggerExportEvent(final TimeRangeEvent e) {
        // Copies the time range and the password from the event into the export body exactly as
        // given.
        final ExportDTO export = new ExportDTO();
        export.setFrom(e.startTime);
        export.setTo(e.endTime);
        export.setPassword(e.password);

        this.restApi.triggerExport(AppPreferences.getToken(this.context), export, new ResponseCallback() {
            @Override
            public void success(final Response response) {
                // As with the contact request, both outcomes only show toasts, and the failure
                // toast is shown longer.
                Toast.makeText(RestEventHandler.this.context, R.string.mail_sent,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(final RetrofitError error) {
                Toast.makeText(RestEventHandler.this.context, R.string.mail_could_not_be_sent,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
