package de.tk.apps.android.diabetestagebuch;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}
