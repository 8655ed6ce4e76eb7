/*
 * Binds ReminderFragment's list, empty view and floating button, forwarding item taps with their
 * position and id and debounced button clicks to the fragment. unbind clears both fields, detaches
 * both listeners, and throws if called twice.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.tk.apps.android.diabetestagebuch.R;

public class ReminderFragment_ViewBinding implements Unbinder {
    private ReminderFragment target;

    private View listView;

    private View fabView;

    public ReminderFragment_ViewBinding(final ReminderFragment target, View view) {
        this.target = target;
        // The list is found once and serves both as mListView and as the AdapterView that receives
        // the item click listener.
        View list = Utils.findRequiredView(view, R.id.list, "field 'mListView' and method 'onItemClick'");
        target.mListView = Utils.castView(list, R.id.list, "field 'mListView'", ListView.class);
        this.listView = list;
        ((AdapterView) list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                target.onItemClick(adapterView, view, position, id);
            }
        });
        // The empty view is bound without a listener; the fragment only toggles its visibility.
        target.mEmptyView = Utils.findRequiredView(view, R.id.empty, "field 'mEmptyView'");
        View fab = Utils.findRequiredView(view, R.id.fab, "method 'onFabClick'");
        this.fabView = fab;
        fab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onFabClick();
            }
        });
    }

    /**
     * Fields are cleared before the listeners are detached; after this, the fragment's view fields
     * are null.
     */
    @Override
    public void unbind() {
        ReminderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mEmptyView = null;

        ((AdapterView) listView).setOnItemClickListener(null);
        listView = null;
        fabView.setOnClickListener(null);
        fabView = null;
    }
}
