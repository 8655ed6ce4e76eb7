/*
 * Shows one glucometer model, looked up by the "item_id" argument. The screen has its name, image,
 * bulleted highlights and a collapsible block of specifications, plus a link button when the model
 * has a URL. onCreate resolves the model and onCreateView fills the bound views. The click
 * handlers open the link in a browser, or expand and collapse the specifications and scroll to
 * them when opened.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.util.DeviceCatalog;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.util.Map;

/**
 * A fragment representing a single Glucometer detail screen. This fragment is
 * either contained in a {@link GlucometerListActivity} in two-pane mode (on
 * tablets) or a {@link GlucometerDetailActivity} on handsets.
 */
public class GlucometerDetailFragment extends Fragment {

    @BindView(R.id.scroll_view) ScrollView mScrollView;
    @BindView(R.id.name) TextView mTextView;
    @BindView(R.id.image) ImageView mImageView;
    @BindView(R.id.button) Button mButton;
    @BindView(R.id.specifications) TextView mSpecificationsTextView;
    
    private DeviceCatalog.DeviceModel item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments must not be null here. An unknown or missing id leaves item null, and
            // onCreateView then leaves the views as inflated.
            if (getArguments().containsKey("item_id")) {
                item = DeviceCatalog.devicesById.get(getArguments().getString("item_id"));
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_glucometer_detail, container, false);
            ButterKnife.bind(this, rootView);
            if (item != null) {
                mTextView.setText(item.name);
                mImageView.setImageResource(item.imageResId);
                // The button and its hint are made visible only for a non-empty url; this code
                // never hides them.
                if (!TextUtils.isEmpty(item.url)) {
                    mButton.setVisibility(View.VISIBLE);
                    ButterKnife.findById(rootView, R.id.button_hint).setVisibility(View.VISIBLE);
                }
                CharSequence facts = "";
                for (String f : item.highlights) {
                    // Entries are separated by a blank line, so highlights "A" and "B" give "A", a
                    // blank line, then "B". Each span covers its whole entry, so every highlight
                    // gets its own bullet.
                    if (!TextUtils.isEmpty(facts)) {
                        facts = TextUtils.concat(facts, "\n\n");
                    }
                    SpannableString ss = new SpannableString(f);
                    ss.setSpan(new BulletSpan(ViewUtils.dpToPx(getActivity())), 0, f.length(), 0);
                    facts = TextUtils.concat(facts, ss);
                }
                TextView factsTextView = rootView.findViewById(R.id.detail_facts); 
                factsTextView.setText(facts);
                CharSequence specs = "";
                // Spec pairs follow the map's iteration order. Each key is rendered bold through
                // Html.fromHtml and followed by its value, and the value must be a CharSequence or
                // the cast fails.
                for (Map.Entry entry : item.specs.entrySet()) {
                    if (!TextUtils.isEmpty(specs)) {
                        specs = TextUtils.concat(specs, "\n\n");
                    }
                    CharSequence label = Html.fromHtml("<b>"+ (String) entry.getKey()+"</b><br\\>");
                    specs = TextUtils.concat(specs, label, (CharSequence) entry.getValue());
                }
                mSpecificationsTextView.setText(specs);
            }
        return rootView;
    }
    
    @OnClick(R.id.button)
    void onButtonClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
        // The intent is checked first, so a device without a browser gets a toast instead of
        // startActivity failing.
        if (DeviceUtils.canResolveIntent(getActivity(), intent)) {
            startActivity(intent);
        }
        else {
            Toast.makeText(getActivity(), R.string.no_browser_available, Toast.LENGTH_LONG).show();
        }
    }
    
    @OnClick(R.id.specifications_toggle)
    void onSpecificationsToggled(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        TextView toggle = (TextView) view;
        // The parent's tag holds the open state, with null meaning collapsed. On the first click
        // the tag is null, so changed is true: the text is shown, the tag is set to true and the
        // toggle turns accent with an up chevron. The next click finds true, hides the text and
        // clears the tag.
        boolean changed = parent.getTag() == null;
        mSpecificationsTextView.setVisibility(changed ? View.VISIBLE : View.GONE);
        parent.setTag(changed ? true : null);
        toggle.setTextColor(ContextCompat.getColor(getActivity(), changed ? R.color.accent : android.R.color.primary_text_light));
        toggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, changed ? R.drawable.ic_chevron_up_grey600_24dp : R.drawable.ic_chevron_down_grey600_24dp, 0);
        if (changed) {
            // The scroll is posted to run after this click has been handled, so it reads the box's
            // top after the visibility change above rather than during the same call.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                   View specificationsBoxView = ButterKnife.findById(mScrollView, R.id.specifications_box);
                    if (specificationsBoxView != null) {
                        mScrollView.smoothScrollTo(0, specificationsBoxView.getTop());
                    }
                }
                
            });
        }

    }
}
