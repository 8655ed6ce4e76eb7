/*
 * Shows DeviceCatalog.devices through a GlucometerAdapter and, on a tap, passes the chosen
 * device's id to the hosting activity.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.tk.apps.android.diabetestagebuch.ui.adapter.GlucometerAdapter;
import de.tk.apps.android.diabetestagebuch.util.DeviceCatalog;

/**
 * Lists the catalogue's meters and reports the picked meter's id to its activity.
 */
public class GlucometerListFragment extends ListFragment {

    /**
     * Implemented by the hosting activity, which receives the id of the tapped device.
     */
    public interface OnGlucometerSelectedListener {
        void onGlucometerSelected(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new GlucometerAdapter(getActivity(), DeviceCatalog.devices));
    }

    /**
     * The hosting activity must implement OnGlucometerSelectedListener; otherwise the cast throws
     * a ClassCastException.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Row 0 is the subhead, so row n shows devices[n - 1].
        ((OnGlucometerSelectedListener) getActivity()).onGlucometerSelected(DeviceCatalog.devices.get(position - 1).id);
    }
}
