/*
 * Stores fetched user settings in the default shared preferences on a background thread,
 * serialised to JSON with the application's Gson and encrypted by TokenCipher, then posts
 * UserDataLoadedEvent on the main thread.
 */
package de.tk.apps.android.diabetestagebuch.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.event.UserDataLoadedEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.UserDataDTO;
import de.tk.apps.android.diabetestagebuch.util.TokenCipher;

final class UserDataSaveTask extends AsyncTask<Void, Void, Void> {

    final UserDataCallback userDataCallback;

    final UserDataDTO userData;

    UserDataSaveTask(UserDataCallback userDataCallback, UserDataDTO userData) {
        this.userDataCallback = userDataCallback;
        this.userData = userData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final Context context = userDataCallback.restEventHandler.context;
        final UserDataDTO userData = this.userData;
        final String value = Application.getInstance().getGson().toJson(userData);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The new JSON is compared with the string held under pref_user_data, and a write happens
        // only when the two differ.
        final String oldValue = sharedPreferences.getString("pref_user_data", null);
        if (!TextUtils.equals(value, oldValue)) {
            final String encryptedValue = TokenCipher.encrypt(context, value);
            // A null or empty encryption result leaves the stored value as it was.
            if (!TextUtils.isEmpty(encryptedValue)) {
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so the event below may be posted before the disk write finishes.
                sharedPreferences.edit().putString("pref_user_data", encryptedValue).apply();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Posted whether or not a value was written.
        userDataCallback.restEventHandler.eventBus.post(new UserDataLoadedEvent());
    }
}
