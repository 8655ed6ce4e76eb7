package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Intent;
import android.view.View;

import de.tk.apps.android.diabetestagebuch.ui.DataInputActivity;

import org.joda.time.DateTime;

public final class TableHeadView$1 implements View.OnClickListener {
    final TableHeadView headView;

    public TableHeadView$1(TableHeadView headView) {
        this.headView = headView;
    }

    /**
     * The clicked view's tag must hold a DateTime, or the cast throws.
     */
    @Override
    public final void onClick(View view) {
        final Intent intent = new Intent(headView.getContext(), DataInputActivity.class);
        intent.setAction("de.tk.apps.android.diabetestagebuch.action.CREATE");

        // The extra keys are plain strings, so the receiving activity must read them with exactly
        // these values.
        intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DATE", ((DateTime) view.getTag()).getMillis());
        intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);

        headView.getContext().startActivity(intent);
    }
}
