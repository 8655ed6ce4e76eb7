package de.tk.apps.android.diabetestagebuch.events;

@SuppressWarnings("checkstyle:VisibilityModifier")
public final class LoginEvent {

    public String domain;
    public String password;
    public boolean rememberMe;
    public String username;

    /**
     * Sets only username and rememberMe; domain and password stay null.
     */
    public LoginEvent(String name, boolean remember) {
        username = name;
        rememberMe = remember;
    }

    /**
     * Sets domain and password; username stays null in this form.
     */
    public LoginEvent(String domains, String passwords, boolean remember) {
        domain = domains;
        password = passwords;
        rememberMe = remember;
    }
}
