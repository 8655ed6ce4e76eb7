/*
 * An image button that greys out its background when disabled, but only when
 * DeviceUtils.isLollipopOrLater() returns true.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

public class CustomImageButton extends AppCompatImageButton {
    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A background drawable must be set, because getBackground() is dereferenced directly.
        if (DeviceUtils.isLollipopOrLater()) {
            if (enabled) {
                getBackground().setColorFilter(null);
            } else {
                // SRC_IN keeps the background's shape and alpha but replaces its colour with light
                // gray. Enabling again removes the filter entirely.
                getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
