/*
 * Sends queued measurement uploads from the app repository one at a time. processQueue peeks at
 * the head, marks the service busy and runs the upload with this service as listener. The listener
 * callbacks clear busy, remove the head once the server's answer settles it, and call processQueue
 * again. The service stops when the queue is empty, when it is offline, or when reading the queue
 * fails. When offline it enables ConnectivityChangeReceiver, which resumes the repository once a
 * connection returns.
 */
package de.tk.apps.android.diabetestagebuch.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.event.GlucoseMeasurementSyncedEvent;
import de.tk.apps.android.diabetestagebuch.queue.MeasurementUpload;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataListDTO;
import de.tk.apps.android.diabetestagebuch.receiver.ConnectivityChangeReceiver;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

import java.io.File;
import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GlucoseMeasurementTaskService extends Service implements MeasurementUpload.UploadListener, Callback {

	/**
	 * Keeps a second upload from starting while one is in flight. It is set before execute and
	 * cleared in both listener callbacks.
	 */
	private boolean busy;

	@Override
	public void success(Object glucoseMeasurementDataListDTO, Response response) {

		GlucoseMeasurementDataListDTO dataList = (GlucoseMeasurementDataListDTO) glucoseMeasurementDataListDTO;

		AppPreferences.saveGlucoseMeasurements(this, dataList.getData());
	}

	@Override
	public void failure(RetrofitError error) {

	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		processQueue();

		// START_STICKY lets the system recreate the service after it is killed, which runs
		// processQueue again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public final void onSuccess(Response response) {

		busy = false;

		int status = response.getStatus();
		// Only a 2xx status drops the head and moves on. Any other status leaves the item queued,
		// and nothing more is sent until the next start.
		if (status >= 200 && status < 300) {
			Application.getInstance().getRepository().remove();
			processQueue();

			Application.getInstance().getBus().post(new GlucoseMeasurementSyncedEvent());
		}
	}

	@Override
	public final void onFailure(String action, RetrofitError error) {
		// Cleared before processQueue so the next item can be sent after a dropped one.
		busy = false;

		if (RetrofitError.Kind.NETWORK.equals(error.getKind())) {
			// A network error while still connected leaves the item queued and the service
			// running.
			if (!DeviceUtils.isNetworkConnected(this)) {
				ComponentName receiver = new ComponentName(this, ConnectivityChangeReceiver.class);
				PackageManager pm = getPackageManager();

				pm.setComponentEnabledSetting(receiver,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);

				stopSelf();
			}
		} else {
			if (RetrofitError.Kind.HTTP.equals(error.getKind())) {
				int statusCode = error.getResponse().getStatus();

				// 400 - falscher Request, 404 - Element ist weg (zB von anderem Client geloescht):
				// In beiden Faellen muss das Element aus der Queue genommen werden
				if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
					Application.getInstance().getRepository().remove();
					processQueue();
				} else {
					// A 404 drops the item only for update or delete actions. Other HTTP errors
					// keep it queued.
					if (statusCode == HttpURLConnection.HTTP_NOT_FOUND && (TextUtils.equals("de.tk.apps.android.diabetestagebuchaction.UPDATE", action) ||
							TextUtils.equals("de.tk.apps.android.diabetestagebuchaction.DELETE", action))) {
						Application.getInstance().getRepository().remove();
						processQueue();
					}
				}
			}
		}
	}

	private void processQueue() {

		if (!busy) {

			try {
				MeasurementUpload upload = Application.getInstance().getRepository().peek();

				if (upload != null) {
					busy = true;

					// The token is read at send time rather than when the item was queued.
					upload.token = AppPreferences.getToken(this);

					upload.execute(this);
				} else {
					// Queue komplett leer
					stopSelf();
				}
			} catch (Exception e) {
				// Die Datei könnte korrupt sein -> wegnehmen

				String hash = AppPreferences.getUserData(this).getParticipantHash();
				// The file name ends in the participant hash, so only the current user's queue is
				// deleted. Nulling the repository drops its in-memory copy.
				new File(getFilesDir(), "glucose_measurement_task_queue_".concat(hash)).delete();

				Application.getInstance().repository = null;
				stopSelf();
			}
		}
	}

}
