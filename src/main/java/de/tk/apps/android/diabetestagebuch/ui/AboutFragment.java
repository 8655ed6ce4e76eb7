/*
 * Shows the about screen: it inflates its layout, puts a fixed version name into the version label
 * through a formatted string resource, and opens the licenses screen when the licenses view is
 * tapped.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.tk.apps.android.diabetestagebuch.R;

public class AboutFragment extends Fragment {

    @BindView(R.id.version)
    TextView mVersionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // Binding must run before the label is used, because ButterKnife.bind is what fills
        // mVersionTextView.
        ButterKnife.bind(this, rootView);

        // Set version name
        String versionName = "1.4.0";
        mVersionTextView.setText(getString(R.string.version, versionName));

        return rootView;
    }

    @OnClick(R.id.licenses)
    void onLicensesClick() {
        startActivity(new Intent(getActivity(), LicenseActivity.class));
    }
}
