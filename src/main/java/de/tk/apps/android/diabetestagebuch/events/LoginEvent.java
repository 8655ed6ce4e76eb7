package de.tk.apps.android.diabetestagebuch.events;

@SuppressWarnings("checkstyle:VisibilityModifier")
public final class LoginEvent {

    public String authCode;
    public String password;
    public boolean rememberMe;
    public String username;

    /**
     * Sets only username and rememberMe; authCode and password stay null.
     */
    public LoginEvent(String name, boolean remember) {
        username = name;
        rememberMe = remember;
    }

    /**
     * Sets username and password; authCode stays null in this form.
     */
    public LoginEvent(String name, String passwords, boolean remember) {
        username = name;
        password = passwords;
        rememberMe = remember;
    }
}
