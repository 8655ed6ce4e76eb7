package de.tk.apps.android.diabetestagebuch.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.tk.apps.android.diabetestagebuch.R;

/**
 * An activity representing a single Glucometer detail screen. This activity is
 * only used on handset devices. On tablet-size devices, item details are
 * presented side-by-side with a list of items in a
 * {@link GlucometerListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link GlucometerDetailFragment}.
 */
public class GlucometerDetailActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucometer_detail);
        // Binding must happen before setSupportActionBar, because mToolbar is null until then.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_glucometer);
        }
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would show two detail fragments.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The key "item_id" must match the key GlucometerDetailFragment reads from its
            // arguments.
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
            GlucometerDetailFragment fragment = new GlucometerDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.glucometer_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
