/*
 * A table container that looks up its labels group, horizontal scroll view and body group once
 * inflation is done. It exposes them both as public fields and through getters.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.tk.apps.android.diabetestagebuch.R;

public class TableView extends LinearLayout {
    public ViewGroup labels;
    public ObservableHorizontalScrollView scrollView;
    public ViewGroup body;

    public TableView(Context context) {
        super(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All three fields stay null until this runs, so callers must wait for inflation to finish.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        labels = findViewById(R.id.labels);

        scrollView = findViewById(R.id.scroll_view);

        body = findViewById(R.id.body);
    }

    /**
     * Returns the same reference as the public field, not a copy.
     */
    public ViewGroup getLabels() {
        return labels;
    }

    public ViewGroup getBody() {
        return body;
    }
}
