/*
 * Feeds tablet type choices into a spinner, with a placeholder row asking the user to choose
 * placed first. The closed spinner view and every dropdown row show the choice's name in
 * android.R.id.text1. getItemId returns the stored choice id instead of the position, so the
 * placeholder row reports id 0.
 */
package de.tk.apps.android.diabetestagebuch.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.network.dto.InsulinTabletTypeChoiceDTO;

import java.util.ArrayList;

/**
 * Insulin tablet model types adapter.
 */
public final class InsulinTabletTypeAdapter extends ArrayAdapter<InsulinTabletTypeChoiceDTO> {
    private ArrayList<InsulinTabletTypeChoiceDTO> items;
    private int textViewId;

    public InsulinTabletTypeAdapter(Context context, ArrayList<InsulinTabletTypeChoiceDTO> items) {
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textViewId = android.R.id.text1;

        // items refers to the list the caller passed in, so the placeholder is inserted into that
        // list as well, and a second adapter built on the same list adds another placeholder.
        this.items = items;
        // Insert a default row value with id=0
        this.items.add(0, new InsulinTabletTypeChoiceDTO(0L, context.getString(R.string.tablet_type_choose)));
    }

    @Override
    public long getItemId(int position) {
        // Looks the id up in the adapter's own list, so position 0 gives 0 and position n gives
        // the id of the choice that sat at index n - 1 before the insert.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View dropdownView = super.getView(position, convertView, parent);
        bindText(position, dropdownView, textViewId);
        return dropdownView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropdownView = super.getDropDownView(position, convertView, parent);
        bindText(position, dropdownView, textViewId);
        return dropdownView;
    }

    /**
     * Binds label to a view
     * @param position A location in the array
     * @param dropdownView A super dropdown view
     */
    private void bindText(int position, View dropdownView, int textViewId) {
        TextView textView = dropdownView.findViewById(textViewId);
        InsulinTabletTypeChoiceDTO insulineTabletDTO = getItem(position);
        textView.setText(insulineTabletDTO.getName());
    }
}
