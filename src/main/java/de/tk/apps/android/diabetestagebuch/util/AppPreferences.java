/*
 * Reads and writes the app's values in the default SharedPreferences. Token and user data are
 * decrypted with TokenCipher when read, and the measurement list is encrypted on write and
 * decrypted on read. Reminders, the remember-me flag and the start count are read as plain values.
 * User data, measurements and reminders are Gson JSON built with the application's shared Gson
 * instance. Missing entries give null, false, 0 or an empty list rather than an error. Writes use
 * apply(), which updates memory at once and saves to disk in the background.
 */
package de.tk.apps.android.diabetestagebuch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.UserDataDTO;

import java.util.ArrayList;

/**
 * Shared preferences module.
 */
public final class AppPreferences {
    /**
     * Get the token.
     *
     * @param pContext The context.
     * @return The token or null.
     */
    public static String getToken(final Context pContext) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        final String encryptedToken = prefs.getString("pref_token", null);
        String token = null;
        // An absent or empty stored value skips decryption and the method returns null; otherwise
        // the result is whatever TokenCipher.decrypt returns.
        if (!TextUtils.isEmpty(encryptedToken)) {
            token = TokenCipher.decrypt(pContext, encryptedToken);
        }
        return token;
    }

    /**
     * Clears preferences.
     *
     * @param pContext The context.
     */
    public static void clearPreferences(final Context pContext) {
        // Only these four keys are removed, in one edit; reminders and the start count stay
        // stored.
        PreferenceManager.getDefaultSharedPreferences(pContext).edit().remove("pref_token").remove("pref_remember_me")
                .remove("pref_user_data").remove("pref_glucose_measurement_data").apply();
    }

    /**
     * Get if remember me was set.
     *
     * @param pContext The context.
     * @return True if remember me was set.
     * False otherwise.
     */
    public static boolean isRememberMe(final Context pContext) {
        return PreferenceManager.getDefaultSharedPreferences(pContext).getBoolean("pref_remember_me", false);
    }


    /**
     * Get start count.
     *
     * @param pContext The context.
     * @return startcount
     */
    public static int getStartCount(final Context pContext) {
        return PreferenceManager.getDefaultSharedPreferences(pContext).getInt("pref_start_count", 0);
    }


    /**
     * Get user data stored.
     *
     * @param pContext The context.
     * @return the user data
     * or null.
     */
    public static UserDataDTO getUserData(final Context pContext) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        String userData = sharedPreferences.getString("pref_user_data", null);
        // A missing or empty entry becomes null here, and Gson's fromJson returns null for a null
        // string, so callers get null instead of an exception.
        if (!TextUtils.isEmpty(userData)) {
            userData = TokenCipher.decrypt(pContext, userData);
        } else {
            userData = null;
        }
        final Gson gson = Application.getInstance().getGson();
        return gson.fromJson(userData, UserDataDTO.class);
    }


    /*
    * +------------------------------------------------------------------------------------------------------------
    * + Glucose measurement
    * +------------------------------------------------------------------------------------------------------------
    */

    public static ArrayList<GlucoseMeasurementDataDTO> getGlucoseMeasurements(final Context pContext) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        String data = sharedPreferences.getString("pref_glucose_measurement_data", null);
        ArrayList<GlucoseMeasurementDataDTO> measurementDatas = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            data = TokenCipher.decrypt(pContext, data);
            // This second emptiness check covers decryption yielding nothing; the list then stays
            // empty instead of being parsed.
            if (!TextUtils.isEmpty(data)) {
                final Gson gson = Application.getInstance().getGson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // GlucoseMeasurementDataDTO objects instead of generic maps.
                final com.google.gson.reflect.TypeToken<ArrayList<GlucoseMeasurementDataDTO>> token = new com.google.gson.reflect.TypeToken<ArrayList<GlucoseMeasurementDataDTO>>() {};
                measurementDatas = gson.fromJson(data, token.getType());
            }
        }
        return measurementDatas;
    }

    public static void saveGlucoseMeasurements(final Context pContext,
                                               final ArrayList<GlucoseMeasurementDataDTO> pGlucoseMeasurementDatas) {

        final Gson gson = Application.getInstance().getGson();
        final String data = gson.toJson(pGlucoseMeasurementDatas);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        final String stored = sharedPreferences.getString("pref_glucose_measurement_data", null);
        // The fresh JSON is compared with the stored string before any encryption; when they are
        // equal, nothing is encrypted or written.
        if (!TextUtils.equals(data, stored)) {
            final String str = TokenCipher.encrypt(pContext, data);
            // When encryption yields null or an empty string, the previously stored value stays
            // unchanged.
            if ((!TextUtils.isEmpty(str))) {
                sharedPreferences.edit().putString("pref_glucose_measurement_data", str).apply();
            }

        }
    }


    public static ArrayList<Reminder> getReminders(final Context pContext) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        ArrayList<Reminder> reminders;
        // Reminders are read without TokenCipher, matching how saveReminders writes them.
        final String prefReminders = sharedPreferences.getString("pref_reminders", null);
        reminders = new ArrayList<>();
        if (!TextUtils.isEmpty(prefReminders)) {
            final Gson gson = Application.getInstance().getGson();
            // Uses the same TypeToken approach as the measurement list, so the elements come back
            // as Reminder objects.
            final com.google.gson.reflect.TypeToken<ArrayList<Reminder>> listType = new com.google.gson.reflect.TypeToken<ArrayList<Reminder>>() {};
            reminders = gson.fromJson(prefReminders, listType.getType());
        }
        return reminders;
    }

    public static void saveReminders(final Context pContext, final ArrayList<Reminder> pReminders) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        final String remindersStr = Application.getInstance().getGson().toJson(pReminders);
        // The whole list is stored as one JSON string that replaces any earlier list; an empty
        // list is stored as [] and read back as an empty list.
        sharedPreferences.edit().putString("pref_reminders", remindersStr).apply();
    }
}
