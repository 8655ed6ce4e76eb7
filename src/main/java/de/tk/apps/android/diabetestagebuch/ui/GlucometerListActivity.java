package de.tk.apps.android.diabetestagebuch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import de.tk.apps.android.diabetestagebuch.R;

/**
 * An activity representing a list of Glucometers. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link GlucometerDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The list of items is a {@link GlucometerListFragment} and the item details
 * (if present) is a {@link GlucometerDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link GlucometerListFragment.OnGlucometerSelectedListener} interface to
 * listen for item selections.
 */
public class GlucometerListActivity extends BaseActivity implements GlucometerListFragment.OnGlucometerSelectedListener {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean twoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucometer_list);        
        // Two-pane mode depends only on whether the layout chosen for this device contains the
        // detail container.
        if (findViewById(R.id.glucometer_detail_container) != null) {
            //
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            //
            twoPane = true;
            ((GlucometerListFragment) getFragmentManager().findFragmentById(R.id.glucometer_list)).getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }
    
    @Override
    protected final int getNavigationItemId() {
        return R.id.navigation_glucometers;
    }

    /**
     * Callback method from
     * {@link GlucometerListFragment.OnGlucometerSelectedListener} indicating
     * that the item with the given ID was selected.
     */
    @Override
    public final void onGlucometerSelected(String id) {
        if (twoPane) {
            //
            // In two-pane mode, show the detail view in this activity by
            // replacing the detail fragment using a fragment transaction.
            //
            Bundle arguments = new Bundle();
            // The key "item_id" must match the key GlucometerDetailFragment reads.
            arguments.putString("item_id", id);
            GlucometerDetailFragment fragment = new GlucometerDetailFragment();
            fragment.setArguments(arguments);
            // Replace rather than add, so that each selection swaps out the previous detail
            // fragment instead of stacking on top of it.
            getFragmentManager().beginTransaction()
                    .replace(R.id.glucometer_detail_container, fragment)
                    .commit();
        }
        else {
            //
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            //
            Intent detailIntent = new Intent(this, GlucometerDetailActivity.class);
            // GlucometerDetailActivity passes this extra on to its fragment under the same key.
            detailIntent.putExtra("item_id", id);
            startActivity(detailIntent);
        }
    }
}
