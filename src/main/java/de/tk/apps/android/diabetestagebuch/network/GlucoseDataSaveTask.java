/*
 * Stores a fetched measurement list in preferences on a background thread, then posts
 * GlucoseMeasurementDataLoadedEvent on the main thread, so subscribers hear of new data only after
 * it has been written.
 */
package de.tk.apps.android.diabetestagebuch.network;

import android.content.Context;
import android.os.AsyncTask;

import de.tk.apps.android.diabetestagebuch.event.GlucoseMeasurementDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataListDTO;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

final class GlucoseDataSaveTask extends AsyncTask<Void, Void, Void> {

    final GlucoseDataCallback glucoseDataCallback;

    final GlucoseMeasurementDataListDTO glucoseData;

    GlucoseDataSaveTask(GlucoseDataCallback glucoseDataCallback, GlucoseMeasurementDataListDTO glucoseData) {
        this.glucoseDataCallback = glucoseDataCallback;
        this.glucoseData = glucoseData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The context comes from the callback's RestEventHandler, not from a field of this task.
        final Context context = glucoseDataCallback.restEventHandler.context;
        AppPreferences.saveGlucoseMeasurements(context, glucoseData.getData());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the main thread after doInBackground returns, so the event always
        // follows the save.
        glucoseDataCallback.restEventHandler.eventBus.post(new GlucoseMeasurementDataLoadedEvent());
    }
}
