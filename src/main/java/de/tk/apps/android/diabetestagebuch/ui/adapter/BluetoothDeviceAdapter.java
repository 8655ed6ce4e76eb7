/*
 * Binds a list of Bluetooth devices to rows of the device_item layout, each showing the device
 * name and the action the user can take next. Rows are recycled through a view holder stored in
 * the row's tag. The action label depends on whether BleDevices.isAccuChek matches the name and,
 * if it does, on the device's bond state.
 */
package de.tk.apps.android.diabetestagebuch.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.util.BleDevices;

import java.util.ArrayList;

public final class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {
    private LayoutInflater inflater;

    private int layoutResId;

    public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        super(context, R.layout.device_item, devices);

        inflater = LayoutInflater.from(context);
        layoutResId = R.layout.device_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;

        // A new row is inflated only when no recycled view is offered; the holder caches the two
        // TextViews so later calls skip findViewById.
        if (convertView == null) {
            viewHolder = new DeviceViewHolder();

            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder.nameView = convertView.findViewById(R.id.name);
            viewHolder.actionView = convertView.findViewById(R.id.action);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        BluetoothDevice device = getItem(position);

        // A null item leaves the row's texts as they were.
        if (device != null) {
            String name = device.getName();

            // A null or empty name falls back to the unknown_device string.
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameView.setText(name);
            } else {
                viewHolder.nameView.setText(R.string.unknown_device);
            }

            // Devices of this kind need a bond before importing
            if (BleDevices.isAccuChek(device.getName())) {
                // Only BOND_BONDED gives Import; every other bond state, such as not bonded or
                // bonding, shows Connect.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDED:
                        viewHolder.actionView.setText(R.string.action_import);
                        break;
                    default:
                        viewHolder.actionView.setText(R.string.action_connect);
                }
            } else {
                viewHolder.actionView.setText(R.string.action_import);
            }
        }

        return convertView;
    }

    final private static class DeviceViewHolder {
        private TextView nameView;
        private TextView actionView;

        private DeviceViewHolder() {
        }
    }
}
