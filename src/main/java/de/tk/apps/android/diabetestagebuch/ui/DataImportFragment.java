/*
 * Shows the found Bluetooth LE devices and the scan button, and leaves all Bluetooth work to the
 * hosting DataImportActivity. Clicks become RequestScanLeDevicesEvent and ConnectDeviceEvent on
 * the app bus. The activity writes back into the package-private devices, deviceAdapter, scanning
 * and firstScanStarted fields and calls updateScanButton. The device list and both flags are saved
 * in the instance state and restored before the adapter is built.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.RequestScanLeDevicesEvent;
import de.tk.apps.android.diabetestagebuch.events.ConnectDeviceEvent;
import de.tk.apps.android.diabetestagebuch.ui.adapter.BluetoothDeviceAdapter;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.util.ArrayList;

public class DataImportFragment extends Fragment implements AdapterView.OnItemClickListener {
  /**
   * Package-private so DataImportActivity can clear the list and refresh the adapter directly.
   */
  ArrayAdapter<BluetoothDevice> deviceAdapter;
  /**
   * Backs deviceAdapter. onActivityCreated replaces it with the saved list before the adapter
   * wraps it, so a later swap would also need a new adapter.
   */
  ArrayList<BluetoothDevice> devices = new ArrayList<>();
  boolean firstScanStarted;
  boolean scanning;

  @BindView(R.id.container) View mContainer;
  @BindView(R.id.button) Button mButton;
  @BindView(R.id.list) ListView mListView;

  private View bleErrorView;
  private ProgressBar progressBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_data_import, container, false);
    ButterKnife.bind(this, view);

    // The header holds the scan progress bar and shifts list positions by one, which onItemClick
    // corrects for.
    View deviceHeader = inflater.inflate(R.layout.device_header, mListView, false);
    mListView.addHeaderView(deviceHeader);
    progressBar = ButterKnife.findById(deviceHeader, R.id.progress);

    bleErrorView = view.findViewById(R.id.ble_error);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Restoring here, after onCreateView, lets the adapter be created around the restored list.
    if (savedInstanceState != null) {
      devices = savedInstanceState.getParcelableArrayList("arg_devices");
      firstScanStarted = savedInstanceState.getBoolean("arg_is_first_scan_started");
      scanning = savedInstanceState.getBoolean("arg_is_scanning");
    }

    deviceAdapter = new BluetoothDeviceAdapter(getActivity(), devices);
    mListView.setAdapter(deviceAdapter);
    mListView.setOnItemClickListener(this);
    mListView.setVisibility(firstScanStarted ? View.VISIBLE : View.GONE);
    // The button is enabled exactly when no scan is running.
    updateScanButton(!scanning);

    // Without BLE support, the whole container is replaced by the error view.
    if (!DeviceUtils.isBluetoothLeSupported(getActivity())) {
      mContainer.setVisibility(View.GONE);
      bleErrorView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("arg_devices", devices);
    outState.putBoolean("arg_is_first_scan_started", firstScanStarted);
    outState.putBoolean("arg_is_scanning", scanning);
  }

  @OnClick(R.id.info)
  void onInfoClick() {
    DataImportInfoDialog fragment = new DataImportInfoDialog();
    ViewUtils.replaceFragmentByTag(getFragmentManager(), fragment, DataImportInfoDialog.TAG);
  }

  @OnClick(R.id.button)
  void onButtonClick() {
    postScanRequest(true);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Taps on the header row are ignored.
    if (position < mListView.getHeaderViewsCount()) {
      return;
    }

    // The list has a single header view.
    final BluetoothDevice device = deviceAdapter.getItem(position - 1);
    Application.getInstance().getBus().post(new ConnectDeviceEvent(device));

    // Stops any running scan once a device is chosen.
    postScanRequest(false);
  }

  private static void postScanRequest(boolean requestScan) {
    Application.getInstance().getBus().post(new RequestScanLeDevicesEvent(requestScan));
  }

  /**
   * Also called by the activity. true means idle: the button is enabled, shows the scan label, and
   * the progress bar is hidden.
   */
  final void updateScanButton(boolean enabled) {
    mButton.setEnabled(enabled);
    mButton.setText(enabled ? R.string.button_scan_devices : R.string.button_is_scanning);
    progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
  }
}
