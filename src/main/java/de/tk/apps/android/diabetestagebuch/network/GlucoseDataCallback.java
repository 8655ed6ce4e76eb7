/*
 * Receives the result of fetching glucose measurements and passes the list to a
 * GlucoseDataSaveTask, which stores it off the main thread before the loaded event is posted.
 */
package de.tk.apps.android.diabetestagebuch.network;

import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataListDTO;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class GlucoseDataCallback implements Callback<GlucoseMeasurementDataListDTO> {

    /**
     * Read by GlucoseDataSaveTask to reach the context and the event bus.
     */
    final RestEventHandler restEventHandler;

    GlucoseDataCallback(RestEventHandler restEventHandler) {
        this.restEventHandler = restEventHandler;
    }

    @Override
    public void success(GlucoseMeasurementDataListDTO glucoseData, Response response) {
        new GlucoseDataSaveTask(this, glucoseData).execute();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
