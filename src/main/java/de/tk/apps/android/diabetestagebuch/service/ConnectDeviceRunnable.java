/*
 * Runnable that opens a GATT connection from a BluetoothLeService to one device address, writing
 * straight into the service's package-visible fields. It acts only when the service is
 * disconnected or idle. It picks bonding or import mode, passes the service's gattCallback to
 * connectGatt, and arms a ten-second timeout on the service's main handler, which
 * onConnectionStateChange cancels once the link is up.
 */
package de.tk.apps.android.diabetestagebuch.service;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import de.tk.apps.android.diabetestagebuch.event.LeDeviceConnectionTimeoutEvent;
import de.tk.apps.android.diabetestagebuch.util.BleDevices;

public final class ConnectDeviceRunnable implements Runnable
{
  final BluetoothLeService service;

  final String address;

  public ConnectDeviceRunnable(BluetoothLeService bluetoothLeService, String address)
  {
    this.service = bluetoothLeService;
    this.address = address;
  }

  @Override
  public final void run()
  {
    // While a connection is in progress or open, the run does nothing.
    if ((service.connectionState == BluetoothLeService.ConnectionState.STATE_DISCONNECTED) ||
        (service.connectionState == BluetoothLeService.ConnectionState.STATE_IDLE))
    {
      service.importStarted = false;

      final BluetoothDevice device = service.bluetoothAdapter.getRemoteDevice(address);

      if (device == null)
      {
        Log.w(BluetoothLeService.LOG_TAG, "Device not found.  Unable to connect.");
        return;
      }

      // When the name check accepts the device and it is not yet bonded, the connection is used
      // only for bonding; otherwise it imports.
      if (BleDevices.isAccuChek(device.getName()))
      {
        if (device.getBondState() == BluetoothDevice.BOND_NONE)
        {
          service.connectMode = BluetoothLeService.ConnectMode.MODE_BONDING;
        }
        else
        {
          service.connectMode = BluetoothLeService.ConnectMode.MODE_IMPORT;
        }
      }
      else
      {
        service.connectMode = BluetoothLeService.ConnectMode.MODE_IMPORT;
      }

      // Without automatic reconnect, the connection attempt either succeeds or reaches the timeout
      // below.
      service.bluetoothGatt = device.connectGatt(service.getApplicationContext(), false, service.gattCallback);
      Log.d(BluetoothLeService.LOG_TAG, "Trying to create a new connection.");

      service.connectionState = BluetoothLeService.ConnectionState.STATE_CONNECTING;

      //  timeout

      service.timeoutTask = new Runnable()
      {
        @Override
        public final void run()
        {
          // The timeout acts only if the connection is still CONNECTING, so a link that is already
          // up or closed is left alone.
          if (service.connectionState == BluetoothLeService.ConnectionState.STATE_CONNECTING)
          {
            Log.d(BluetoothLeService.LOG_TAG, "Timeout when connecting device.");

            service.connectionState = BluetoothLeService.ConnectionState.STATE_DISCONNECTED;
            service.bluetoothGatt.close();
            service.postEvent(new LeDeviceConnectionTimeoutEvent());
            service.timeoutTask = null;
          }
        }
      };

      // Ten seconds, in milliseconds, on the service's main-looper handler.
      service.mainHandler.postDelayed(service.timeoutTask, 10000);
    }
  }
}
