/*
 * A horizontal scroll view that reports each scroll change, with its tag, to one registered
 * listener.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * Holds one listener at most; setCallbacks replaces it, and null turns reporting off.
     */
    private ObservableHorizontalScrollView.ScrollCallbacks callbacks;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (callbacks != null) {
            // The tag must be set whenever callbacks are registered, or toString() throws. Only
            // the new horizontal offset is passed on.
            callbacks.onScrolled(getTag().toString(), l);
        }
    }

    public void setCallbacks(ObservableHorizontalScrollView.ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface ScrollCallbacks {
        void onScrolled(String tag, int newScrollX);
    }
}
