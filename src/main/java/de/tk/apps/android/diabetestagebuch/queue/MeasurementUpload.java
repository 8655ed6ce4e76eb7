package de.tk.apps.android.diabetestagebuch.queue;

import com.squareup.tape.Task;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataListDTO;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One queued upload: an action and the measurements to send, wrapped in one list DTO.
 */
public class MeasurementUpload implements Task<MeasurementUpload.UploadListener> {
    /**
     * The data list.
     */
    public GlucoseMeasurementDataListDTO dataList;
    /**
     * The action string that selects the request.
     */
    public String participantId;
    /**
     * The token.
     */
    public String token;

    /**
     * Ctor.
     *
     * @param pDataList Data to be uploaded.
     */
    public MeasurementUpload(final String pAction, final GlucoseMeasurementDataDTO pDataList) {
        // A single measurement is wrapped into a list DTO, so both constructors give the same
        // shape to dataList.
        participantId = pAction;
        dataList = new GlucoseMeasurementDataListDTO(pDataList);
    }

    /**
     * Ctor.
     *
     * @param pDataList Data to be uploaded.
     */
    public MeasurementUpload(final String pAction, final ArrayList<GlucoseMeasurementDataDTO> pDataList) {
        participantId = pAction;
        dataList = new GlucoseMeasurementDataListDTO(pDataList);
    }

    /**
     * Sends this upload; participantId holds the action string that selects the request.
     */
    @Override
    public void execute(final UploadListener pListener) {
        if (participantId.equals("de.tk.apps.android.diabetestagebuchaction.CREATE")) {
            Application.getInstance().getRestApi().createGlucoseMeasurementData(token, dataList, new SimpleCallback(pListener));
        } else if (participantId.equals("de.tk.apps.android.diabetestagebuchaction.UPDATE")) {
            // Only the first element of dataList is sent; its id goes as a separate
            // argument and is cleared in the DTO.
            GlucoseMeasurementDataDTO gMDDTO = dataList.getData().get(0);
            // Die ID wird separat übergeben, nicht im DTO
            long id = gMDDTO.getId();
            gMDDTO.setId(null);

            Application.getInstance().getRestApi().updateGlucoseMeasurementData(token, id, gMDDTO,
                    new UploadCallback("de.tk.apps.android.diabetestagebuchaction.UPDATE", pListener));
        } else if (participantId.equals("de.tk.apps.android.diabetestagebuchaction.DELETE")) {
            // noch nicht geschrieben
        }
    }

    /**
     * Callback.
     */
    public final class SimpleCallback implements Callback {
        /**
         * The upload listener.
         */
        private UploadListener listener;

        /**
         * Ctor.
         *
         * @param pListener The listener.
         */
        private SimpleCallback(final UploadListener pListener) {
            listener = pListener;
        }

        /**
         * Inner, non-static class with a private constructor, so only MeasurementUpload code
         * creates it and each instance holds its enclosing upload. Failures pass a null action, so
         * the listener cannot tell which upload failed.
         */
        @Override
        public final void failure(final RetrofitError pReason) {
            listener.onFailure(null, pReason);
        }

        @Override
        public final void success(final Object p, final Response pResponse) {
            // The body p is dropped; only the raw response reaches the listener.
            listener.onSuccess(pResponse);
        }
    }

    /**
     * Callback.
     */
    public final class UploadCallback implements Callback {
        /**
         * The listener.
         */
        private UploadListener listener;
        /**
         * The action.
         */
        private String action;

        /**
         * Ctor.
         */
        private UploadCallback(final String pAction, final UploadListener pListener) {
            // Keeps its own reference to the action given here, so failure reports this action and
            // not the upload's field at failure time.
            action = pAction;
            listener = pListener;
        }

        @Override
        public final void failure(final RetrofitError pReason) {
            // Unlike SimpleCallback, failures here carry the action.
            listener.onFailure(action, pReason);
        }

        @Override
        public final void success(final Object p, final Response pResponse) {
            listener.onSuccess(pResponse);
        }
    }

    /**
     * Listener for upload callbacks.
     */
    public interface UploadListener {
        /**
         * Failure.
         *
         * @param pReason The reason.
         */
        void onFailure(final String pAction, final RetrofitError pReason);

        /**
         * Success.
         */
        void onSuccess(final Response pResponse);
    }

}
