/*
 * Binds TagView's text and icon fields from a source view, and clears them again on unbind.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class TagView_ViewBinding implements Unbinder {
    private TagView target;

    public TagView_ViewBinding(TagView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, so a
        // tag layout without these views fails at bind time.
        target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        TagView target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before its fields are cleared, so any later unbind hits the check
        // above.
        this.target = null;

        target.textView = null;
        target.imageView = null;
    }
}
