/*
 * Shows a catalogue of glucometer models behind a fixed subhead row: position 0 is a
 * non-selectable header, and each later position shows the model at position minus one. getCount,
 * getItemViewType, isEnabled and getView all share this one-row offset, so changing the header
 * means changing all four together. Model rows show an icon, a name and the model's features as a
 * bulleted list.
 */
package de.tk.apps.android.diabetestagebuch.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.util.DeviceCatalog.DeviceModel;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.util.ArrayList;

public final class GlucometerAdapter extends ArrayAdapter<DeviceModel> {
    /**
     * This is the same list given to the superclass, and its size drives getCount.
     */
    private final ArrayList<DeviceModel> items;
    private Context context;
    private LayoutInflater inflater;

    public GlucometerAdapter(Context context, ArrayList<DeviceModel> items) {
        super(context, R.layout.glucometer_item, items);

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the subhead and type 1 any model row; both values must stay below
        // getViewTypeCount.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    // Subhead row and glucometer rows must not be recycled for each other.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling position 0 keeps the subhead from being clicked or selected as a model.
        if (position <= 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getCount() {
        // One extra row is added for the subhead, so 3 models give 4 rows.
        return items.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = this.getItemViewType(position);
        ViewHolder viewHolder;
        View view;

        // The subhead text is set only when the view is inflated, because a recycled subhead view
        // already carries it.
        if (viewType == 0) {
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.subhead, parent, false);
                TextView subhead = view.findViewById(android.R.id.text1);
                subhead.setText(R.string.subhead_glucometers);
            } else {
                view = convertView;
            }
        } else {
            if (convertView == null) {
                viewHolder = new ViewHolder();

                view = this.inflater.inflate(R.layout.glucometer_item, parent, false);

                viewHolder.icon = view.findViewById(R.id.image);
                viewHolder.name = view.findViewById(R.id.name);
                viewHolder.facts = view.findViewById(R.id.common_facts);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            // Get the data item
            DeviceModel deviceModel = getItem(position - 1);
            // getItem(position - 1) above undoes the subhead offset, so row 2 shows the model at
            // list index 1.
            viewHolder.icon.setImageResource(deviceModel.thumbResId);
            viewHolder.name.setText(deviceModel.name);

            // Features are joined into one CharSequence with a newline before every fact but the
            // first, and each fact is wrapped in a BulletSpan whose gap comes from
            // ViewUtils.dpToPx; a model with no features gets empty text.
            CharSequence factsBuilder = "";
            for (String fact : deviceModel.features) {
                if (!TextUtils.isEmpty(factsBuilder)) {
                    factsBuilder = TextUtils.concat(factsBuilder, "\n");
                }

                SpannableString span = new SpannableString(fact);
                span.setSpan(new BulletSpan(ViewUtils.dpToPx(context)), 0, fact.length(), 0);
                factsBuilder = TextUtils.concat(factsBuilder, span);
            }

            viewHolder.facts.setText(factsBuilder);
        }
        return view;
    }

    static final class ViewHolder {
        ImageView icon;
        TextView name;
        TextView facts;
    }
}
