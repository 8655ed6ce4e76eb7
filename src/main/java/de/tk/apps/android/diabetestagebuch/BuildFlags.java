package de.tk.apps.android.diabetestagebuch;

public final class BuildFlags {

    /**
     * It is boxed and unboxed by if (DEBUG), so it must never be null.
     */
    public static final Boolean DEBUG = Boolean.FALSE;
}
