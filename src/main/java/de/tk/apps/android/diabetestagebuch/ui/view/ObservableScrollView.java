/*
 * A plain ScrollView subclass with only the inflation constructor, so it can be declared in
 * layouts but not built from a Context alone.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroll view of the evaluation table, which holds the days one below the other. The
 * days' columns scroll sideways in their ObservableHorizontalScrollViews.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
