/*
 * Keeps pending measurement uploads in a tape TaskQueue stored in the app's files directory, in a
 * file named from the participant hash, with JsonConverter turning each MeasurementUpload into
 * JSON. create opens the file queue and wraps it. add stores the task through the superclass
 * before starting the task service. loadData does not touch the queue and only posts two load
 * events on the application bus.
 */
package de.tk.apps.android.diabetestagebuch.queue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.tape.TaskQueue;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.event.LoadGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.event.LoadUserDataEvent;
import de.tk.apps.android.diabetestagebuch.service.GlucoseMeasurementTaskService;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

import java.io.File;
import java.io.IOException;

/**
 * File-backed queue of uploads. Each added task and each construction with size() above 0 starts
 * GlucoseMeasurementTaskService.
 */
public final class MeasurementQueue extends TaskQueue<MeasurementUpload> {
    /**
     * The context.
     */
    private Context context;
    /**
     * Ctor.
     */
    private MeasurementQueue(com.squareup.tape.ObjectQueue<MeasurementUpload> pQueue, Context pCtx) {
        super(pQueue);
        context = pCtx;
        // When size() is positive at construction, the sync service starts right away.
        if (size() > 0) startSyncService();
    }

    public final void startSyncService() {
        // Every call sends a start request, even when the service is already running; Android then
        // delivers another start request to the running service rather than creating a second
        // instance.
        final Intent intent = new Intent(context, GlucoseMeasurementTaskService.class);
        context.startService(intent);
    }

    /**
     * Restarts sending, e.g. when the network is back.
     */
    public final void resume() {
        startSyncService();
    }

    /**
     * Requests the user data and the measurements from the backend.
     */
    public final void loadData() {
        Application.getInstance().getBus().post(new LoadUserDataEvent());
        Application.getInstance().getBus().post(new LoadGlucoseMeasurementDataEvent());
    }

    @Override
    public final void add(MeasurementUpload pTask) {
        // The task is stored before the service is started, so it is already in the queue when the
        // start request goes out.
        super.add(pTask);
        startSyncService();
    }

    public static MeasurementQueue create(final Context pContext, final Gson pGson) {
        final String participantHash = AppPreferences.getUserData(pContext).getParticipantHash();
        // The file name ends with the participant hash, so each participant's pending uploads go
        // to their own file; a hash abc gives glucose_measurement_task_queue_abc.
        File queueFile = new File(pContext.getFilesDir(), "glucose_measurement_task_queue_".concat(participantHash));
        final JsonConverter<MeasurementUpload> measurementUploadJsonConverter = new JsonConverter<>(pGson, MeasurementUpload.class);
        com.squareup.tape.FileObjectQueue<MeasurementUpload> queueFileStorage;
        try {
            queueFileStorage = new com.squareup.tape.FileObjectQueue<>(queueFile, measurementUploadJsonConverter);
        } catch (IOException ioException) {
            // When opening fails, the existing file is deleted so the second attempt starts with a
            // new file; any uploads stored in the old file are lost.
            if (queueFile.exists()) {
                queueFile.delete();
            }

            //create queue again
            try {
                queueFileStorage = new com.squareup.tape.FileObjectQueue<>(queueFile, measurementUploadJsonConverter);
            } catch (IOException e1) {
                // A second failure ends in an unchecked exception, so create never returns without
                // a queue.
                throw new RuntimeException("Unable to create file queue.", ioException);
            }
        }
        return new MeasurementQueue(queueFileStorage, pContext);

    }
}
