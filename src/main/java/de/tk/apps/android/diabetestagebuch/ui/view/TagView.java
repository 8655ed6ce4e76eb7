/*
 * A compact label: the tag layout is inflated into itself, and ButterKnife binds its icon and
 * text.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.tk.apps.android.diabetestagebuch.R;

public class TagView extends LinearLayout {
    @BindView(R.id.icon)
    ImageView imageView;

    @BindView(R.id.text)
    TextView textView;

    public TagView(Context context) {
        // R.attr.tagStyle is the default style attribute, so themes can style every tag.
        super(context, null, R.attr.tagStyle);

        View view = inflate(getContext(), R.layout.tag, this);
        // Fills the @BindView fields; both setters below rely on it.
        ButterKnife.bind(this, view);
    }

    /**
     * Only the icon receives the listener, so taps on the text or the layout itself trigger
     * nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        imageView.setOnClickListener(l);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
