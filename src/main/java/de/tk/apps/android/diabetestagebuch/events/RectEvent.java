package de.tk.apps.android.diabetestagebuch.events;

public final class RectEvent {

    public int x;

    public int y;

    public int width;

    public int height;

    /**
     * Values are stored unchecked, so negative width or height pass through.
     */
    public RectEvent(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
