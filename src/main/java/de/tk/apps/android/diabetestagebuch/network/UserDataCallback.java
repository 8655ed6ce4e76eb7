/*
 * Receives the user settings fetched from the server and passes them to a UserDataSaveTask, which
 * stores them off the main thread and then posts UserDataLoadedEvent.
 */
package de.tk.apps.android.diabetestagebuch.network;

import de.tk.apps.android.diabetestagebuch.network.dto.UserDataDTO;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UserDataCallback implements Callback<UserDataDTO> {

    final RestEventHandler restEventHandler;

    UserDataCallback(RestEventHandler restEventHandler) {
        this.restEventHandler = restEventHandler;
    }

    @Override
    public void success(UserDataDTO userData, Response response) {
        new UserDataSaveTask(this, userData).execute();
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
