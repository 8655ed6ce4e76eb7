/*
 * Holds fixed constants: web page Uris for forgotten credentials, registration, unconfirmed
 * registration, setup, session timeout and a feedback survey, plus one Joda DateTime. As interface
 * fields they are public, static and final, and each is created once when the interface is loaded.
 */
package de.tk.apps.android.diabetestagebuch;

import android.net.Uri;

@SuppressWarnings("PMD.ImmutableField")
public interface Urls {
    Uri FORGOT_CREDENTIALS_URL = Uri.parse("https://portal.example/#/zugangsdaten-vergessen");
    Uri REGISTRATION_URL = Uri.parse("https://portal.example/#/account/registration/");
    Uri REGISTRATION_NOT_CONFIRMED_URL = Uri.parse("https://portal.example/Gesundheitscoach/mvc/public/loginFailed/PA_MESSAGE_REGISTRATION_NOT_CONFIRMED");
    Uri STANDALONE_SETUP_URL = Uri.parse("https://portal.example/#/setup/diabetes/standaloneCoach/fromApp");
    Uri SESSION_TIMEOUT_URL = Uri.parse("https://portal.example/Gesundheitscoach/mvc/public/sessionTimeout");
    Uri FEEDBACK_SURVEY_URL = Uri.parse("https://www.netigate.se/a/s.aspx?s=SURVEY_ID");

    /**
     * Joda counts months from 1, and this constructor uses the default time zone.
     */
    org.joda.time.DateTime CUTOFF_DATE = new org.joda.time.DateTime(2017, 10, 4, 0, 0);
}
