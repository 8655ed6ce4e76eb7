/*
 * Drives Bluetooth LE device discovery and data import from one screen by listening on the app's
 * Otto bus. Scan requests posted by DataImportFragment become permission, enable-Bluetooth and
 * scan steps, and scan progress is written back into that fragment's list and button. The activity
 * starts and binds BluetoothLeService, and asks it to connect to a chosen device by posting a
 * ConnectDeviceRunnable onto the service's main handler. Later bus events hide a progress dialog
 * and show a toast. Scans end after a fixed timeout via scanTimeoutHandler, and the dialog's
 * wanted visibility lives in progressShowing so it survives pauses.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.events.RequestScanLeDevicesEvent;
import de.tk.apps.android.diabetestagebuch.events.ConnectDeviceEvent;
import de.tk.apps.android.diabetestagebuch.events.LeDeviceBondedEvent;
import de.tk.apps.android.diabetestagebuch.events.LeScanDeviceEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceConnectionErrorEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceConnectionTimeoutEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceDisconnectedEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceImportErrorEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceImportFinishedEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceImportStartedEvent;
import de.tk.apps.android.diabetestagebuch.event.LinkClickedEvent;
import de.tk.apps.android.diabetestagebuch.event.StartLeScanEvent;
import de.tk.apps.android.diabetestagebuch.event.StopLeScanEvent;
import de.tk.apps.android.diabetestagebuch.service.BluetoothLeService;
import de.tk.apps.android.diabetestagebuch.service.ConnectDeviceRunnable;
import de.tk.apps.android.diabetestagebuch.util.BleDevices;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.util.ArrayList;
import java.util.UUID;

public class DataImportActivity extends BaseActivity {
  /**
   * Request code for the enable-Bluetooth prompt; onActivityResult matches on it.
   */
  private static final int REQUEST_ENABLE_BT = 1;
  /**
   * Matched in onRequestPermissionsResult for the coarse-location request that has to succeed
   * before scanning.
   */
  private static final int REQUEST_ACCESS_COARSE_LOCATION_PERMISSIONS = 1001;

  /**
   * Created in onPostCreate on the main thread, and only when BLE is supported; it runs
   * stopScanRunnable after the scan period.
   */
  private Handler scanTimeoutHandler;

  /**
   * Besides keeping the binder's service, onServiceConnected fills the service's BluetoothManager
   * and BluetoothAdapter fields. If either cannot be obtained, the activity finishes, because
   * onRequestLeConnectEvent reads service.bluetoothAdapter.
   */
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      serviceBound = true;
      bluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();

      BluetoothLeService service = bluetoothLeService;
      boolean initialized = false;
      // The manager is fetched only while the service's field is still null, so a rebind on a
      // later onResume reuses it.
      if (service.bluetoothManager == null) {
        service.bluetoothManager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
      }
      if (service.bluetoothManager == null) {
        Log.e(BluetoothLeService.LOG_TAG, "Unable to initialize BluetoothManager.");
      } else {
        service.bluetoothAdapter = service.bluetoothManager.getAdapter();
        if (service.bluetoothAdapter == null) {
          Log.e(BluetoothLeService.LOG_TAG, "Unable to obtain a BluetoothAdapter.");
        } else {
          initialized = true;
        }
      }

      if (!initialized) {
        // Leaving the screen avoids connect requests against a service that has no adapter.
        finish();
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
      serviceBound = false;
      bluetoothLeService = null;
    }
  };

  private BluetoothAdapter bluetoothAdapter;
  private BluetoothAdapter.LeScanCallback leScanCallback;
  private BluetoothLeService bluetoothLeService;
  private ScanCallback scanCallback;
  private Intent serviceIntent;
  private Runnable stopScanRunnable;
  /**
   * Whether the progress dialog should be visible. It is kept while paused so onResume can show or
   * remove the dialog fragment to match.
   */
  private boolean progressShowing;
  /**
   * True between onResume and onPause; dialog fragment transactions are made only while this is
   * true.
   */
  private boolean resumed;
  private boolean serviceBound;
  /**
   * String resource for the progress dialog's title, chosen in onRequestLeConnectEvent before the
   * dialog is shown.
   */
  private int titleResId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_data_import);

    // The bus registration depends on BLE support, so on devices without it none of the
    // subscribers below run. onDestroy unregisters under the same test so the two calls stay
    // paired.
    if (DeviceUtils.isBluetoothLeSupported(this)) {
      Application.getInstance().getBus().register(this);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    if (DeviceUtils.isBluetoothLeSupported(this)) {
      scanTimeoutHandler = new Handler();

      // Only one of the two callbacks is created, the one for the scan API that setScanning uses
      // on this platform level.
      if (DeviceUtils.isLollipopOrLater()) {
        scanCallback = new LollipopScanCallback();
      } else {
        leScanCallback = new PreLollipopScanCallback();
      }

      final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
      bluetoothAdapter = bluetoothManager.getAdapter();
      // Without an adapter there is nothing to scan, so the activity closes before starting the
      // service.
      if (bluetoothAdapter == null) {
        finish();
        return;
      }

      serviceIntent = new Intent(this, BluetoothLeService.class);
      // Started as well as bound, so the service keeps running while it is unbound in onPause.
      // onDestroy stops it only when the activity is finishing.
      startService(serviceIntent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;

    // Replays state from the paused period: a dialog requested in the background is shown now, and
    // one hidden in the background is removed.
    if (progressShowing) {
      showProgressDialog();
    } else {
      hideProgressDialog();
    }

    if (DeviceUtils.isBluetoothLeSupported(this)) {
      // serviceBound takes bindService's result, so onPause unbinds only after a bind that
      // succeeded.
      serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
    if (serviceBound) {
      unbindService(serviceConnection);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (DeviceUtils.isBluetoothLeSupported(this)) {
      Application.getInstance().getBus().unregister(this);
    }

    // isFinishing is false during a configuration change, so a rotation keeps the service and any
    // connection it holds.
    if (bluetoothLeService != null && isFinishing()) {
      stopService(serviceIntent);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_ENABLE_BT) {
      // RESULT_OK from the enable prompt starts the scan. Any other result takes the stop path,
      // which still posts StopLeScanEvent and so resets the fragment's scan button.
      setScanning(resultCode == Activity.RESULT_OK);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_ACCESS_COARSE_LOCATION_PERMISSIONS) {
      // An empty result array counts as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startScanning();
      } else {
        Snackbar.make(mCoordinatorLayout, R.string.perssion_denied, Snackbar.LENGTH_LONG).show();
      }
    }
  }

  @Override
  protected final int getNavigationItemId() {
    return R.id.navigation_data_import;
  }

  @com.squareup.otto.Subscribe
  public void onLinkClickedEvent(LinkClickedEvent event) {
    // Close info dialog
    ViewUtils.removeFragmentByTag(((DataImportFragment) getFragmentManager().findFragmentById(R.id.data_import_fragment)).getFragmentManager(), DataImportInfoDialog.TAG);

    // Opens the FAQ page in WebViewActivity with the FAQ drawer item and title, then finishes this
    // activity.
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.DRAWER_ITEM_ID", R.id.navigation_faq);
    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.TITLE", R.string.title_faq);
    intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL", "https://app-help.example/faq");
    ViewUtils.startActivityAndFinish(this, intent);
  }

  @com.squareup.otto.Subscribe
  public void onRequestScanLeDevicesEvent(RequestScanLeDevicesEvent event) {
    // false means stop. The fragment sends it right after a device is picked, so scanning ends
    // before the connection.
    if (event.requestScan) {
      if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
          == PackageManager.PERMISSION_GRANTED) {
        startScanning();
      } else {

        // Permission is missing. Request it.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
          // Indefinite, so the rationale stays until the user taps OK, which sends the same
          // request as the direct path below.
          Snackbar snackbar = Snackbar.make(mCoordinatorLayout, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE);
          View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              android.support.v4.app.ActivityCompat.requestPermissions(DataImportActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION_PERMISSIONS);
            }
          };
          // Sets the snackbar's action button.
          snackbar.setAction(android.R.string.ok, listener);
          snackbar.show();
        } else {
          android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION_PERMISSIONS);
        }
      }
    } else {
      setScanning(false);
    }
  }

  private void startScanning() {
    // While Bluetooth is off, the scan waits for the enable prompt's result in onActivityResult.
    if (!bluetoothAdapter.isEnabled()) {
      startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    } else {
      setScanning(true);
    }
  }

  @com.squareup.otto.Subscribe
  public void onStartLeScanEvent(StartLeScanEvent event) {
    // The cast has no null check, so the layout must contain data_import_fragment as a
    // DataImportFragment; the other handlers rely on this too.
    DataImportFragment fragment = (DataImportFragment) getFragmentManager().findFragmentById(R.id.data_import_fragment);
    fragment.scanning = true;
    fragment.firstScanStarted = true;
    fragment.updateScanButton(false);
    // Each scan starts with an empty list. firstScanStarted keeps the list visible after later
    // stops.
    fragment.devices.clear();
    fragment.deviceAdapter.notifyDataSetChanged();
    fragment.mListView.setVisibility(View.VISIBLE);
  }

  @com.squareup.otto.Subscribe
  public void onLeScanDeviceEvent(LeScanDeviceEvent event) {
    DataImportFragment fragment = (DataImportFragment) getFragmentManager().findFragmentById(R.id.data_import_fragment);

    BluetoothDevice device = event.device;
    // BluetoothDevice equality compares addresses, so repeated advertisements of the same device
    // add one row.
    if (!fragment.devices.contains(device)) {
      fragment.devices.add(device);
      fragment.deviceAdapter.notifyDataSetChanged();
    }
  }

  @com.squareup.otto.Subscribe
  public void onStopLeScanEvent(StopLeScanEvent event) {
    DataImportFragment fragment = (DataImportFragment) getFragmentManager().findFragmentById(R.id.data_import_fragment);
    fragment.scanning = false;
    fragment.updateScanButton(true);
  }

  @com.squareup.otto.Subscribe
  public void onRequestLeConnectEvent(ConnectDeviceEvent event) {
    boolean scheduled = false;

    BluetoothDevice device = event.device;
    // For a device that BleDevices.isAccuChek accepts and that is not bonded yet, the dialog says
    // a connection will be established. Bonded devices of that kind, and every other device, get
    // the import title.
    if (BleDevices.isAccuChek(device.getName())) {
      switch (device.getBondState()) {
        case BluetoothDevice.BOND_BONDED:
          titleResId = R.string.data_will_be_imported;
          break;
        default:
          titleResId = R.string.connection_will_be_established;
          break;
      }
    } else {
      titleResId = R.string.data_will_be_imported;
    }

    // The dialog is shown before the checks, using the title just chosen. It is hidden again below
    // if no connect was scheduled.
    showProgressDialog();
    BluetoothLeService service = bluetoothLeService;
    String address = device.getAddress();
    if (service.bluetoothAdapter != null && address != null) {
      // Only an idle or disconnected service takes a new connection; otherwise the request is
      // logged and dropped.
      if (service.connectionState != BluetoothLeService.ConnectionState.STATE_DISCONNECTED
          && service.connectionState != BluetoothLeService.ConnectionState.STATE_IDLE) {
        Log.w(BluetoothLeService.LOG_TAG, "Bluetooth is already connected to a device.");
      } else {
        // The connect is only scheduled here. The dialog stays up until one of the event handlers
        // below hides it.
        service.mainHandler.post(new ConnectDeviceRunnable(service, address));
        scheduled = true;
      }
    } else {
      Log.w(BluetoothLeService.LOG_TAG, "BluetoothAdapter not initialized or unspecified address.");
    }
    if (!scheduled) {
      // Covers the missing-adapter, null-address and already-connected cases.
      hideProgressDialog();
    }
  }

  @com.squareup.otto.Subscribe
  public void onLeDeviceBondedEvent(LeDeviceBondedEvent event) {
    hideProgressDialog();
    // Bonding is followed by a fresh scan; on API 22 and later, setScanning also lists bonded
    // devices directly.
    setScanning(true);
    Toast.makeText(this, getString(R.string.device_bonded_successful, event.device.getName()), Toast.LENGTH_LONG).show();
  }

  @com.squareup.otto.Subscribe
  public void onLeDeviceConnectionTimeoutEvent(LeDeviceConnectionTimeoutEvent event) {
    hideProgressDialog();
    Toast.makeText(this, R.string.import_connection_timeout, Toast.LENGTH_LONG).show();
  }

  @com.squareup.otto.Subscribe
  public void onLeDeviceImportStartedEvent(LeDeviceImportStartedEvent event) {

  }

  @com.squareup.otto.Subscribe
  public void onLeDeviceImportFinishedEvent(LeDeviceImportFinishedEvent event) {
    hideProgressDialog();

    Toast.makeText(this, R.string.import_success, Toast.LENGTH_LONG).show();
    DataImportFragment fragment = (DataImportFragment) getFragmentManager().findFragmentById(R.id.data_import_fragment);
    // A finished import empties the device list, but the list stays visible.
    fragment.devices.clear();
    fragment.deviceAdapter.notifyDataSetChanged();
  }

  @com.squareup.otto.Subscribe
  public void onLeDeviceConnectionErrorEvent(LeDeviceConnectionErrorEvent event) {
    hideProgressDialog();
    Toast.makeText(this, R.string.import_connection_error, Toast.LENGTH_LONG).show();
  }

  @com.squareup.otto.Subscribe
  public void onLeDeviceImportErrorEvent(LeDeviceImportErrorEvent event) {
    hideProgressDialog();
    Toast.makeText(this, R.string.import_error, Toast.LENGTH_LONG).show();
  }

  @com.squareup.otto.Subscribe
  public void onLeDeviceDisconnectedEvent(LeDeviceDisconnectedEvent event) {
    // A disconnect only closes the dialog and shows no message.
    hideProgressDialog();
  }

  /**
   * Single entry point for starting and stopping scans. Every path posts StartLeScanEvent or
   * StopLeScanEvent, so the fragment's button and list follow the scan state.
   */
  @TargetApi(18)
  private void setScanning(final boolean scanning) {
    // A pending timeout is dropped: a scan that is still running gets a new period, and a stopped
    // one needs none.
    if (stopScanRunnable != null) {
      scanTimeoutHandler.removeCallbacks(stopScanRunnable);
    }
    if (scanning) {
      // Stops scanning after the preset scan period.
      stopScanRunnable = new Runnable() {
        @Override
        public void run() {
          if (DeviceUtils.isLollipopOrLater()) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
              scanner.stopScan(scanCallback);
            }
          } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
          }
          Application.getInstance().getBus().post(new StopLeScanEvent());
          stopScanRunnable = null;
        }
      };
      // 30000 ms is 30 seconds. After that the runnable stops the scan and posts StopLeScanEvent,
      // just like a manual stop.
      scanTimeoutHandler.postDelayed(stopScanRunnable, 30000L);

      // Starts scanning.
      if (DeviceUtils.isLollipopOrLater()) {
        bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
      } else {
        bluetoothAdapter.startLeScan(leScanCallback);
      }
      // Posted before bonded devices are added below, because the fragment clears its list on this
      // event.
      Application.getInstance().getBus().post(new StartLeScanEvent());

      // Add already bonded devices to the list.
      if (DeviceUtils.isLollipopMr1OrLater()) {
        for (final BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
          if (BleDevices.isSupported(device.getName())) {
            if (BleDevices.isAccuChek(device.getName())) {
              // setScanning runs on the main thread, so runOnUiThread posts the event at once,
              // after StartLeScanEvent has cleared the list.
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  Application.getInstance().getBus().post(new LeScanDeviceEvent(device));
                }
              });
            }
          }
        }
      }
    } else {
      if (DeviceUtils.isLollipopOrLater()) {
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        // Null while Bluetooth is off, e.g. after the user declined to enable it.
        if (scanner != null) {
          scanner.stopScan(scanCallback);
        }
      } else {
        bluetoothAdapter.stopLeScan(leScanCallback);
      }

      Application.getInstance().getBus().post(new StopLeScanEvent());
    }
  }

  private void showProgressDialog() {
    // While paused, no fragment transaction is made; only the flag changes, and onResume acts on
    // it.
    if (resumed) {
      DialogFragment dialog = new AlertDialogFragment();

      Bundle args = new Bundle();
      args.putInt("arg_title_id", titleResId);
      args.putInt("arg_view_id", R.layout.dialog_progress);
      dialog.setArguments(args);
      // Not cancelable, so the dialog goes away only through hideProgressDialog.
      dialog.setCancelable(false);
      ViewUtils.replaceFragmentByTag(getFragmentManager(), dialog, AlertDialogFragment.TAG);
    }
    progressShowing = true;
  }

  private void hideProgressDialog() {
    if (resumed) {
      ViewUtils.removeFragmentByTag(getFragmentManager(), AlertDialogFragment.TAG);
    }
    // Cleared even while paused, so onResume removes any dialog still attached.
    progressShowing = false;
  }

  // Device scan callback.
  @TargetApi(18)
  private final class PreLollipopScanCallback implements BluetoothAdapter.LeScanCallback {
    @Override
    public final void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

      // Only devices that advertise the glucose service UUID and pass BleDevices.isSupported are
      // reported. runOnUiThread moves the post to the main thread, where the subscribers update
      // the fragment's views.
      final ArrayList<UUID> uuids = BleDevices.parseServiceUuids(scanRecord);
      if (uuids.contains(BluetoothLeService.GLUCOSE_SERVICE_UUID) && BleDevices.isSupported(device.getName())) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Application.getInstance().getBus().post(new LeScanDeviceEvent(device));
          }
        });
      }
    }
  }

  private final class LollipopScanCallback extends ScanCallback {
    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
      ScanRecord record = result.getScanRecord();
      // A result without a scan record is skipped, since the service UUIDs are parsed from its raw
      // bytes.
      if (record != null) {
        final ArrayList<UUID> uuids = BleDevices.parseServiceUuids(record.getBytes());
        final BluetoothDevice device = result.getDevice();

        if (uuids.contains(BluetoothLeService.GLUCOSE_SERVICE_UUID) && BleDevices.isSupported(device.getName())) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Application.getInstance().getBus().post(new LeScanDeviceEvent(device));
            }
          });
        }
      }
    }
  }
}
