/*
 * Bound Android service that connects to a BLE glucose meter, reads the readings stored on it and
 * queues the valid ones for upload. ConnectDeviceRunnable opens the link with gattCallback. After
 * service discovery, the callback turns on indications or notifications one descriptor at a time.
 * Each successful onDescriptorWrite triggers the next step, until a record-access request or a
 * vendor command exchange starts the import. Parsed readings collect in the shared records list,
 * and storeRecords converts and queues them once the meter signals the end. Progress and failures
 * go out as bus events through mainHandler, and a bond-state receiver continues the flow after
 * pairing.
 */
package de.tk.apps.android.diabetestagebuch.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.ble.BleGlucoseRecord;
import de.tk.apps.android.diabetestagebuch.ble.Checksum;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceConnectionErrorEvent;
import de.tk.apps.android.diabetestagebuch.events.LeDeviceBondedEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceDisconnectedEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceImportErrorEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceImportFinishedEvent;
import de.tk.apps.android.diabetestagebuch.event.LeDeviceImportStartedEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.queue.MeasurementUpload;
import de.tk.apps.android.diabetestagebuch.util.BleDevices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * The annotation only quiets lint about the GATT APIs; it adds no runtime check of the platform
 * level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service
{
  /**
   * ConnectDeviceRunnable logs under this tag too, so both classes share one log filter.
   */
  public final static String LOG_TAG = BluetoothLeService.class.getSimpleName();

  /**
   * Each onBind returns this same binder, so every in-process client reaches the same service
   * instance and its shared connection state.
   */
  private final IBinder binder = new LocalBinder();

  /**
   * Configuration descriptor looked up on each characteristic whose indications or notifications
   * are switched on. Writing it is what makes onDescriptorWrite run the next setup step.
   */
  public final static UUID CLIENT_CONFIG_UUID = UUID.fromString("");

  public final static UUID GLUCOSE_SERVICE_UUID =
  UUID.fromString("");

  public final static UUID GLUCOSE_MEASUREMENT_UUID =
  UUID.fromString("");

  public final static UUID GLUCOSE_CONTEXT_UUID =
  UUID.fromString("");

  /**
   * Record-access characteristic: requestStoredRecords writes the request here, and its
   * indications carry the opcode that ends a transfer.
   */
  public final static UUID RACP_UUID =
  UUID.fromString("");

  /**
   * When discovery finds this service (and not the vendor one), setup starts by enabling
   * indications on INDICATION_CHARACTERISTIC_UUID, then moves on to glucose measurement
   * notifications.
   */
  public final static UUID INDICATION_SERVICE_UUID =
  UUID.fromString("");

  public final static UUID INDICATION_CHARACTERISTIC_UUID =
  UUID.fromString("");

  /**
   * Vendor service. When discovery finds it, it wins over both standard paths, and its single
   * write characteristic carries both commands and responses.
   */
  public final static UUID TAIDOC_SERVICE_UUID =
  UUID.fromString("");

  public final static UUID TAIDOC_WRITE_UUID =
  UUID.fromString("");

  public BluetoothManager bluetoothManager;
  /**
   * Must be set by the owner before use: disconnect, requestStoredRecords and writeCommand only
   * log a warning while it is null, and ConnectDeviceRunnable calls getRemoteDevice on it.
   */
  public BluetoothAdapter bluetoothAdapter;
  /**
   * Current connection, assigned by ConnectDeviceRunnable and set back to null only by closeGatt;
   * the callbacks and helpers below read it directly.
   */
  BluetoothGatt bluetoothGatt;

  /**
   * Holds a ConnectionState value; ConnectDeviceRunnable starts a new connection only from
   * DISCONNECTED or IDLE.
   */
  public int connectionState = ConnectionState.STATE_DISCONNECTED;

  /**
   * Holds a ConnectMode value chosen per connection: in BONDING the link is dropped once the bond
   * completes, in IMPORT the stored records are read.
   */
  int connectMode = ConnectMode.MODE_NONE;
  /**
   * Becomes true once the final descriptor of a setup path is written. In import mode, a
   * disconnect that arrives while it is still false is reported as a connection error.
   */
  boolean importStarted = false;

  /**
   * Created in onCreate on the main looper; it carries every posted event, the delay after bonding
   * and the connect timeout.
   */
  public Handler mainHandler;

  /**
   * Connect timeout that ConnectDeviceRunnable posts on mainHandler; onConnectionStateChange
   * removes it when the link comes up.
   */
  Runnable timeoutTask;

  /**
   * Plain int constants rather than an enum, compared with == across both classes; the protected
   * constructor keeps the holder from being created from outside the package or subclasses.
   */
  public static final class ConnectionState
  {
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTING = 4;
    public static final int STATE_IDLE = 5;

    protected ConnectionState()
    {
    }
  }

  /**
   * Int constants for connectMode, set by ConnectDeviceRunnable and checked in the descriptor and
   * bond callbacks.
   */
  public static final class ConnectMode
  {
    public static final int MODE_NONE = 1;
    public static final int MODE_BONDING = 2;
    public static final int MODE_IMPORT = 3;

    protected ConnectMode()
    {
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Clients cast the returned binder to LocalBinder and call getService to reach this instance
    // directly.
    return this.binder;
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    return super.onUnbind(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // The handler must exist before any callback posts events, since postEvent and the bond
    // receiver both use it.
    mainHandler = new Handler(getMainLooper());

    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    // Registered for the service's whole lifetime and paired with unregisterReceiver in onDestroy;
    // the receiver filters by the current connection's address.
    registerReceiver(bondReceiver, filter);
  }

  public final class LocalBinder extends Binder
  {
    public BluetoothLeService getService()
    {
      // Returns the enclosing service, so in-process callers can call its public methods and
      // fields.
      return BluetoothLeService.this;
    }
  }

  @Override
  public void onDestroy()
  {
    // Releasing the connection first sets the state to DISCONNECTED without waiting for a
    // disconnect callback.
    closeGatt();

    unregisterReceiver(bondReceiver);
    super.onDestroy();
  }

  /**
   * Only asks the stack to disconnect and marks DISCONNECTING. The connection is released later,
   * when onConnectionStateChange reports STATE_DISCONNECTED and calls closeGatt. Without an
   * adapter or connection it just logs.
   */
  public final void disconnect()
  {
    if ((this.bluetoothAdapter != null) && (this.bluetoothGatt != null))
    {
      connectionState = ConnectionState.STATE_DISCONNECTING;
      this.bluetoothGatt.disconnect();
    }
    else
    {
      Log.w(LOG_TAG, "BluetoothAdapter not initialized");
    }
  }

  /**
   * Does nothing when no connection is held, so calling it twice is harmless. After it runs,
   * ConnectDeviceRunnable may open a new connection because the state is DISCONNECTED again.
   */
  public final void closeGatt()
  {
    if (this.bluetoothGatt != null)
    {
      this.bluetoothGatt.close();
      this.bluetoothGatt = null;
      this.connectionState = ConnectionState.STATE_DISCONNECTED;
    }
  }

  /**
   * Starts the standard-profile import. Readings then arrive through onCharacteristicChanged, and
   * a record-access indication with opcode 6 triggers storeRecords. It is called after the
   * record-access descriptor write and after bonding in import mode.
   */
  public final void requestStoredRecords()
  {
    // Clearing first keeps readings from an earlier import out of this one, because context
    // records are matched against this list by sequence number.
    records.clear();

    // The started event is posted even when no connection exists and only a warning follows.
    postEvent(new LeDeviceImportStartedEvent());

    if ((this.bluetoothAdapter != null) && (this.bluetoothGatt != null))
    {
      // A meter that only offers the vendor service has no glucose service.
      BluetoothGattService glucoseService = this.bluetoothGatt.getService(GLUCOSE_SERVICE_UUID);
      BluetoothGattCharacteristic writeRACPchar =
        glucoseService == null ? null : glucoseService.getCharacteristic(RACP_UUID);

      if (writeRACPchar == null)
      {
        Log.e(LOG_TAG, "writeRACPchar is null");
      }
      else
      {
        // Opcode byte 1 with operator byte 1: the record-access request that the error log below
        // calls reporting stored records, here for all of them.
        byte command[] = {0x01, 0x01};
        writeRACPchar.setValue(command);
        // A false return means the write could not be queued. A write that is queued but fails
        // later is reported in onCharacteristicWrite instead.
        boolean status = this.bluetoothGatt.writeCharacteristic(writeRACPchar);

        if (!status)
        {
          Log.e(LOG_TAG, "Error during write characteristic for report stored records");
          postEvent(new LeDeviceConnectionErrorEvent());
          disconnect();
        }
      }
    }
    else
    {
      Log.w(LOG_TAG, "BluetoothAdapter not initialized");
    }
  }

  /**
   * Sends a frame on the vendor write characteristic. The frame must be at least eight bytes,
   * because byte 7 is overwritten with the checksum computed over the whole array.
   */
  final void writeCommand(byte[] command)
  {
    if ((this.bluetoothAdapter != null) && (this.bluetoothGatt != null))
    {
      BluetoothGattCharacteristic writeTaidoc = this.bluetoothGatt
        .getService(TAIDOC_SERVICE_UUID).getCharacteristic(TAIDOC_WRITE_UUID);

      if (writeTaidoc != null)
      {
        // The checksum covers the array as passed in, including whatever byte 7 held before it is
        // replaced.
        byte checksum = Checksum.computeChecksum(command);
        command[7] = checksum;
        writeTaidoc.setValue(command);
        boolean status = this.bluetoothGatt.writeCharacteristic(writeTaidoc);

        if (!status)
        {
          Log.e(LOG_TAG, "Error during write characteristic for taidoc");
          postEvent(new LeDeviceConnectionErrorEvent());
          disconnect();
        }
      }
    }
    else
    {
      Log.w(LOG_TAG, "BluetoothAdapter not initialized");
    }
  }

  /**
   * Runs the connection flow: connect, then discover services, then enable descriptors in a chain,
   * then import. Each step is started from the callback of the previous one.
   */
  final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
  {
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
      Log.d(LOG_TAG, "onConnectionStateChange status=" + status + " newState=" + newState);

      // Callbacks for a device other than the current connection are ignored.
      if (!gatt.getDevice().getAddress().equals(bluetoothGatt.getDevice().getAddress()))
      {
        return;
      }

      if (status == BluetoothGatt.GATT_SUCCESS)
      {
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
          connectionState = ConnectionState.STATE_CONNECTED;

          // The link is up, so the pending ten-second connect timeout must not fire and close it.
          if (timeoutTask != null)
          {
            mainHandler.removeCallbacks(timeoutTask);
          }

          try
          {
            Thread.sleep(1000);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          // The discovery result arrives in onServicesDiscovered, which picks the setup path.
          bluetoothGatt.discoverServices();
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED)
        {
          Log.d(LOG_TAG, "Disconnected from GATT server.");
          connectionState = ConnectionState.STATE_DISCONNECTED;
          postEvent(new LeDeviceDisconnectedEvent());

          // In import mode, losing the link before setup finished means no import took place, so
          // an error is raised in addition to the disconnected event.
          if ((connectMode == ConnectMode.MODE_IMPORT) && (!importStarted))
          {
            Log.e(LOG_TAG, "Connection error. Please try again.");
            postEvent(new LeDeviceConnectionErrorEvent());
            importStarted = false;
          }

          // Closing here completes the disconnect that disconnect() only requested.
          closeGatt();
        }
      }
      else
      {
        // Any non-success status, whatever the new state, counts as a failed connection; the
        // connection is closed without a disconnect request.
        Log.e(LOG_TAG, "Error when establish connection");
        postEvent(new LeDeviceConnectionErrorEvent());
        closeGatt();
      }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
      Log.d(LOG_TAG, "Services successful discovered status=" + status);

      if (status == BluetoothGatt.GATT_SUCCESS)
      {
        // Each flag records whether a matching service was found; only the order of the checks
        // below decides which one is used.
        boolean indicationService = false;
        boolean glucoseService = false;
        boolean taidocService = false;

        List<BluetoothGattService> gattServices = gatt.getServices();

        for (BluetoothGattService gattService : gattServices)
        {
          UUID serviceUuid = gattService.getUuid();
          Log.d(LOG_TAG, "service=" + serviceUuid.toString());

          if (INDICATION_SERVICE_UUID.equals(serviceUuid))
          {
            indicationService = true;
          }
          else if (GLUCOSE_SERVICE_UUID.equals(serviceUuid))
          {
            glucoseService = true;
          }
          else if (TAIDOC_SERVICE_UUID.equals(serviceUuid))
          {
            taidocService = true;
          }
        }

        try
        {
          Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }

        // Priority is vendor service, then indication service, then glucose service. If none is
        // found, no descriptor is written and setup goes no further.
        if (taidocService)
        {
          enableIndication(TAIDOC_SERVICE_UUID, TAIDOC_WRITE_UUID);
        }
        else if (indicationService)
        {
          enableIndication(INDICATION_SERVICE_UUID, INDICATION_CHARACTERISTIC_UUID);
        }
        else if (glucoseService)
        {
          enableNotifications();
        }
      }
      else
      {
        // A failed discovery raises a connection error and asks for a disconnect; the close
        // follows in onConnectionStateChange.
        postEvent(new LeDeviceConnectionErrorEvent());
        disconnect();
      }
    }

    // Turns on indications for one characteristic. If the service, characteristic or descriptor is
    // missing, nothing is written, so no onDescriptorWrite follows and the chain stops at this
    // step.
    private void enableIndication(UUID service, UUID characteristic)
    {
      BluetoothGattService bluetoothGattService = bluetoothGatt.getService(service);

      if (bluetoothGattService != null)
      {
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
          bluetoothGattService.getCharacteristic(characteristic);

        if (bluetoothGattCharacteristic != null)
        {
          // This only lets the local stack deliver updates; the descriptor write below is what
          // asks the meter to send them.
          bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);

          BluetoothGattDescriptor descriptor =
            bluetoothGattCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);

          if (descriptor != null)
          {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
          }
        }
      }
    }

    // Same as enableIndication, but fixed to the glucose measurement characteristic and using the
    // notification value. Its descriptor write leads on to the context or record-access step.
    private void enableNotifications()
    {
      UUID service = GLUCOSE_SERVICE_UUID;
      UUID characteristic = GLUCOSE_MEASUREMENT_UUID;

      BluetoothGattService bluetoothGattService = bluetoothGatt.getService(service);

      if (bluetoothGattService != null)
      {
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
          bluetoothGattService.getCharacteristic(characteristic);

        if (bluetoothGattCharacteristic != null)
        {
          bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);

          BluetoothGattDescriptor descriptor =
            bluetoothGattCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);

          if (descriptor != null)
          {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
          }
        }
      }
    }

    // Last standard setup step: once this descriptor write succeeds, onDescriptorWrite marks the
    // import as started.
    private void enableRacp()
    {
      enableIndication(GLUCOSE_SERVICE_UUID, RACP_UUID);
    }

    // Parses the same four characteristics as onCharacteristicChanged, but for explicit reads; a
    // failed read is dropped without any event.
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic, int status)
    {
      if (status != BluetoothGatt.GATT_SUCCESS)
      {
        return;
      }

      if (GLUCOSE_MEASUREMENT_UUID.equals(characteristic.getUuid()))
      {
        int offset = 0;

        // Flag bits: 0x01 time offset, 0x02 concentration with sample byte, 0x04 mol/L units, 0x08
        // status word. For example, flags 0x03 gives a time offset and a concentration in kg/L.
        final int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        boolean timeOffsetPresent = (flags & 0x01) > 0;
        boolean concentrationPresent = (flags & 0x02) > 0;
        boolean unitsAreMolsPerLiter = (flags & 0x04) > 0;
        boolean sensorStatusAnnunciationPresent = (flags & 0x08) > 0;

        BleGlucoseRecord record = new BleGlucoseRecord();
        record.measurementStatus = BleGlucoseRecord.MeasurementStatus.VALID;
        record.temperatureStatus = BleGlucoseRecord.TemperatureStatus.VALID;

        offset++;
        // The sequence number lets later context records find this reading in records.
        record.sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;

        final int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        // The meter sends months from 1 and Calendar counts from 0, so a month byte of 12 becomes
        // 11.
        final int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset) - 1;
        offset++;
        final int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        final int hours = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        final int minutes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        final int seconds = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        // The fields are set in the device's default time zone; any time offset read next is kept
        // separately and not applied here.
        Calendar baseTime = Calendar.getInstance();
        baseTime.set(year, month, day, hours, minutes, seconds);
        record.time = baseTime;

        // The offset is read as a signed 16-bit value and stored raw. With it present, the
        // concentration starts at byte 12; without it, at byte 10.
        if (timeOffsetPresent)
        {
          record.timeOffset = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
          offset += 2;
        }

        if (concentrationPresent)
        {
          // SFLOAT is a 16-bit float, hence the two-byte step.
          final float concentration =
            characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
          offset += 2;

          // 1 kg/L equals 100000 mg/dL, so a concentration of 0.00125 kg/L rounds to 125 mg/dL.
          if (!unitsAreMolsPerLiter)
          {
            Log.d(LOG_TAG, "Glucose unit is KG/L");

            // to mgdl
            record.glucoseMgDl = Math.round(concentration * 100000);
            record.glucoseMmolL = null;

            // Range limits apply only to devices that this name check accepts: above 630 mg/dL the
            // reading is HIGH, below 20 it is LOW. Other meters keep VALID whatever the value.
            if (BleDevices.isBeurer(gatt.getDevice().getName()))
            {
              if (record.glucoseMgDl > 630)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.HIGH;
              }
              else if (record.glucoseMgDl < 20)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.LOW;
              }
            }
          }
          else if (unitsAreMolsPerLiter)
          {
            Log.d(LOG_TAG, "Glucose unit is MOL/L");

            // to mmoll
            record.glucoseMmolL = concentration * 1000;
            record.glucoseMgDl = null;

            if (BleDevices.isBeurer(gatt.getDevice().getName()))
            {
              if (record.glucoseMmolL > 35)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.HIGH;
              }
              else if (record.glucoseMmolL < 1.1f)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.LOW;
              }
            }
          }
          else
          {
            Log.e(LOG_TAG, "Unsupported glucose format, skipping import");
            return;
          }

          // The low nibble is the sample type and the high nibble the location. A byte of 0x4A
          // gives type 10 and location 4, which marks a control-solution test.
          final int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
          offset++;
          int sampleType = (type & 0xF);
          int sampleLocation = ((type >> 4) & 0xF);

          if ((sampleType == 10) && (sampleLocation == 4))
          {
            record.measurementStatus = BleGlucoseRecord.MeasurementStatus.CONTROL_SOLUTION;
          }
        }

        // The checks run in order and later ones overwrite earlier ones: a word of 0x0060 ends as
        // LOW, and 0x0180 ends with temperature LOW.
        if (sensorStatusAnnunciationPresent)
        {
          final int sensorStatusAnnunciation =
            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);

          if ((sensorStatusAnnunciation & 0x0020) > 0)
          {
            record.measurementStatus = BleGlucoseRecord.MeasurementStatus.HIGH;
          }

          if ((sensorStatusAnnunciation & 0x0040) > 0)
          {
            record.measurementStatus = BleGlucoseRecord.MeasurementStatus.LOW;
          }

          if ((sensorStatusAnnunciation & 0x0080) > 0)
          {
            record.temperatureStatus = BleGlucoseRecord.TemperatureStatus.HIGH;
          }

          if ((sensorStatusAnnunciation & 0x0100) > 0)
          {
            record.temperatureStatus = BleGlucoseRecord.TemperatureStatus.LOW;
          }
        }

        // Every parsed reading is kept, whatever its status; storeRecords later keeps only VALID
        // ones.
        records.add(record);
      }
      else if (GLUCOSE_CONTEXT_UUID.equals(characteristic.getUuid()))
      {
        // Context records carry meal information for a reading that arrived earlier, linked to it
        // by sequence number.
        int offset = 0;

        final int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        boolean timeOffsetPresent = (flags & 0x01) > 0;
        boolean glucoseRelatedInfoPresent = (flags & 0x02) > 0;

        offset++;
        int sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;

        BleGlucoseRecord measurementRecord = null;

        // Linear search that takes the first reading with the same sequence number. Context for an
        // unknown number is dropped.
        for (BleGlucoseRecord record : records)
        {
          if (record.sequenceNumber == sequenceNumber)
          {
            measurementRecord = record;
            break;
          }
        }

        if (measurementRecord != null)
        {
          if (timeOffsetPresent)
          {
            // When flag bit 0 is set, three bytes are skipped so that the meal byte is read at the
            // right offset.
            offset += 3;
          }

          if (glucoseRelatedInfoPresent)
          {
            int mealAndDocumentation = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);

            // Only values 1 to 5 map to a meal; any other value leaves mealInformation as it was.
            switch (mealAndDocumentation)
            {
              case 1:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.PREPRANDIAL;
                break;
              case 2:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.POSTPRANDIAL;
                break;
              case 3:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.FASTING;
                break;
              case 4:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.CASUAL;
                break;
              case 5:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.BEDTIME;
                break;
            }
          }
        }
      }
      else if (RACP_UUID.equals(characteristic.getUuid()))
      {
        int offset = 0;
        int opcode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);

        switch (opcode)
        {
          case 5:
            offset += 2;
            int numberOfRecords =
              characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            break;
          case 6:
            // Opcode 6 ends the standard import: storeRecords disconnects and queues the collected
            // readings.
            storeRecords();
            break;
          default:
            break;
        }
      }
      else if (TAIDOC_WRITE_UUID.equals(characteristic.getUuid()))
      {
        // Vendor frames: byte 0 is the command, byte 1 the action, data starts at byte 2, and the
        // last byte is a checksum.
        byte value[] = characteristic.getValue();
        int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int action = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

        // Accepted frames are a record count (command 0x51 with action 0x2B), a record time (0x25)
        // or a record value (0x26). Anything else is ignored.
        if (((command == 0x51) && (action == 0x2B)) || (action == 0x25) || (action == 0x26))
        {
          byte c = Checksum.computeChecksum(value);
          // The checksum is computed over the whole received array and must equal its last byte; a
          // mismatch aborts the import.
          if (c == value[value.length - 1])
          {
            if (action == 0x2B)
            {
              // Bytes 2 and 3 hold the count, read little-endian. requestRecord then starts at
              // recordIndex, which the vendor descriptor step set to 0.
              int totalRecords = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
              expectedRecords = totalRecords;
              requestRecord(recordIndex);
            }
            else if (action == 0x25)
            {
              int date = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
              int min = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
              int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);

              Calendar baseTime = Calendar.getInstance();
              // The date packs years after 2000 in bits 9 and up, the month (from 1) in bits 5 to
              // 8, and the day in bits 0 to 4. So 5157 splits into 10, 1 and 5, and the month
              // becomes Calendar month 0.
              baseTime.set(2000 + (date >> (4 + 5)), ((date >> 5) & 0xf) - 1,
                date & 0x1f, hour, min, 0);

              currentRecord.time = baseTime;

              writeCommand(new byte[]{});
            }
            else if (action == 0x26)
            {
              int glucose = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
              int marks = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
              // The top two bits of the 16-bit marks word select the tag: 0x4000 gives 1, which is
              // pre-meal. Tag 3 changes the status instead of the meal.
              int type = marks >> 14;

              currentRecord.glucoseMgDl = glucose;

              switch (type)
              {
                case 0:
                  currentRecord.mealInformation = BleGlucoseRecord.MealInformation.NONE;
                  break;
                case 1:
                  currentRecord.mealInformation = BleGlucoseRecord.MealInformation.PREPRANDIAL;
                  break;
                case 2:
                  currentRecord.mealInformation = BleGlucoseRecord.MealInformation.POSTPRANDIAL;
                  break;
                case 3:
                  currentRecord.measurementStatus = BleGlucoseRecord.MeasurementStatus.CONTROL_SOLUTION;
                  break;
              }

              // After each value frame the index moves on, and requestRecord either asks for the
              // next record or stores everything once the count is reached.
              records.add(currentRecord);
              recordIndex++;

              requestRecord(recordIndex);
            }
          }
          else
          {
            // A corrupt vendor frame raises a connection error and drops the link; readings
            // collected so far are not stored.
            Log.e(LOG_TAG, "Taidoc Checksum invalid");
            postEvent(new LeDeviceConnectionErrorEvent());
            disconnect();
          }
        }
      }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic, int status)
    {
      // A failed write of any characteristic raises an import error, rather than a connection
      // error, and disconnects.
      if (status != BluetoothGatt.GATT_SUCCESS)
      {
        Log.wtf(LOG_TAG, "Error during importing process, show error dialog");
        postEvent(new LeDeviceImportErrorEvent());
        disconnect();
      }
    }

    // Path taken during a normal import, since enabled notifications and indications arrive here.
    // It parses exactly like onCharacteristicRead, so a format change has to be made in both.
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic)
    {
      if (GLUCOSE_MEASUREMENT_UUID.equals(characteristic.getUuid()))
      {
        int offset = 0;

        // Same flag layout as in the read path: bit 0 time offset, 1 concentration, 2 mol/L, 3
        // status word.
        final int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        boolean timeOffsetPresent = (flags & 0x01) > 0;
        boolean concentrationPresent = (flags & 0x02) > 0;
        boolean unitsAreMolsPerLiter = (flags & 0x04) > 0;
        boolean sensorStatusAnnunciationPresent = (flags & 0x08) > 0;

        BleGlucoseRecord record = new BleGlucoseRecord();
        record.measurementStatus = BleGlucoseRecord.MeasurementStatus.VALID;
        record.temperatureStatus = BleGlucoseRecord.TemperatureStatus.VALID;

        offset++;
        record.sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;

        final int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        // One-based month turned into Calendar's zero-based month.
        final int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset) - 1;
        offset++;
        final int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        final int hours = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        final int minutes = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        final int seconds = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        offset++;
        Calendar baseTime = Calendar.getInstance();
        baseTime.set(year, month, day, hours, minutes, seconds);
        record.time = baseTime;

        if (timeOffsetPresent)
        {
          // Raw signed offset; the stored time is left unchanged.
          record.timeOffset = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
          offset += 2;
        }

        if (concentrationPresent)
        {
          final float concentration =
            characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
          offset += 2;

          if (!unitsAreMolsPerLiter)
          {
            Log.d(LOG_TAG, "Glucose unit is KG/L");

            // to mgdl
            record.glucoseMgDl = Math.round(concentration * 100000);
            record.glucoseMmolL = null;

            // The same 630 and 20 mg/dL limits, applied only to devices that the name check
            // accepts.
            if (BleDevices.isBeurer(gatt.getDevice().getName()))
            {
              if (record.glucoseMgDl > 630)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.HIGH;
              }
              else if (record.glucoseMgDl < 20)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.LOW;
              }
            }
          }
          else if (unitsAreMolsPerLiter)
          {
            Log.d(LOG_TAG, "Glucose unit is MOL/L");

            // to mmoll
            record.glucoseMmolL = concentration * 1000;
            record.glucoseMgDl = null;

            if (BleDevices.isBeurer(gatt.getDevice().getName()))
            {
              if (record.glucoseMmolL > 35)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.HIGH;
              }
              else if (record.glucoseMmolL < 1.1f)
              {
                record.measurementStatus = BleGlucoseRecord.MeasurementStatus.LOW;
              }
            }
          }
          else
          {
            Log.e(LOG_TAG, "Unsupported glucose format, skipping import");
            return;
          }

          final int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
          offset++;
          int sampleType = (type & 0xF);
          int sampleLocation = ((type >> 4) & 0xF);

          // Type 10 at location 4 marks the reading as a control-solution test.
          if ((sampleType == 10) && (sampleLocation == 4))
          {
            record.measurementStatus = BleGlucoseRecord.MeasurementStatus.CONTROL_SOLUTION;
          }
        }

        if (sensorStatusAnnunciationPresent)
        {
          final int sensorStatusAnnunciation =
            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);

          // Bits are tested from high glucose to low temperature, so the last set bit of each pair
          // decides.
          if ((sensorStatusAnnunciation & 0x0020) > 0)
          {
            record.measurementStatus = BleGlucoseRecord.MeasurementStatus.HIGH;
          }

          if ((sensorStatusAnnunciation & 0x0040) > 0)
          {
            record.measurementStatus = BleGlucoseRecord.MeasurementStatus.LOW;
          }

          if ((sensorStatusAnnunciation & 0x0080) > 0)
          {
            record.temperatureStatus = BleGlucoseRecord.TemperatureStatus.HIGH;
          }

          if ((sensorStatusAnnunciation & 0x0100) > 0)
          {
            record.temperatureStatus = BleGlucoseRecord.TemperatureStatus.LOW;
          }
        }

        // Appended whatever its status, for storeRecords to filter.
        records.add(record);
      }
      else if (GLUCOSE_CONTEXT_UUID.equals(characteristic.getUuid()))
      {
        int offset = 0;

        final int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        boolean timeOffsetPresent = (flags & 0x01) > 0;
        boolean glucoseRelatedInfoPresent = (flags & 0x02) > 0;

        offset++;
        int sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;

        BleGlucoseRecord measurementRecord = null;

        // Pairs the context with the first earlier reading that has the same sequence number;
        // without a match the context is dropped.
        for (BleGlucoseRecord record : records)
        {
          if (record.sequenceNumber == sequenceNumber)
          {
            measurementRecord = record;
            break;
          }
        }

        if (measurementRecord != null)
        {
          if (timeOffsetPresent)
          {
            offset += 3;
          }

          if (glucoseRelatedInfoPresent)
          {
            int mealAndDocumentation = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);

            // Meal values 1 to 5 only; others change nothing.
            switch (mealAndDocumentation)
            {
              case 1:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.PREPRANDIAL;
                break;
              case 2:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.POSTPRANDIAL;
                break;
              case 3:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.FASTING;
                break;
              case 4:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.CASUAL;
                break;
              case 5:
                measurementRecord.mealInformation = BleGlucoseRecord.MealInformation.BEDTIME;
                break;
            }
          }
        }
      }
      else if (RACP_UUID.equals(characteristic.getUuid()))
      {
        int offset = 0;
        int opcode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
        switch (opcode)
        {
          case 5:
            offset += 2;
            int numberOfRecords =
              characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            break;
          case 6:
            // Opcode 6 finishes the transfer, and the readings are stored.
            storeRecords();
            break;
          default:
            break;
        }
      }
      else if (TAIDOC_WRITE_UUID.equals(characteristic.getUuid()))
      {
        // Same vendor frame handling as in the read path: checksum at the last byte, count, time
        // and value actions.
        byte value[] = characteristic.getValue();
        int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int action = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

        if (((command == 0x51) && (action == 0x2B)) || (action == 0x25) || (action == 0x26))
        {
          byte c = Checksum.computeChecksum(value);
          if (c == value[value.length - 1])
          {
            if (action == 0x2B)
            {
              int totalRecords = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
              expectedRecords = totalRecords;
              requestRecord(recordIndex);
            }
            else if (action == 0x25)
            {
              int date = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
              int min = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
              int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);

              Calendar baseTime = Calendar.getInstance();
              // Years after 2000, the month and the day are unpacked from one 16-bit word.
              baseTime.set(2000 + (date >> (4 + 5)), ((date >> 5) & 0xf) - 1,
                date & 0x1f, hour, min, 0);

              currentRecord.time = baseTime;

              writeCommand(new byte[]{});
            }
            else if (action == 0x26)
            {
              int glucose = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
              int marks = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
              // The top two bits choose the meal tag or mark a control solution.
              int type = marks >> 14;

              currentRecord.glucoseMgDl = glucose;

              switch (type)
              {
                case 0:
                  currentRecord.mealInformation = BleGlucoseRecord.MealInformation.NONE;
                  break;
                case 1:
                  currentRecord.mealInformation = BleGlucoseRecord.MealInformation.PREPRANDIAL;
                  break;
                case 2:
                  currentRecord.mealInformation = BleGlucoseRecord.MealInformation.POSTPRANDIAL;
                  break;
                case 3:
                  currentRecord.measurementStatus = BleGlucoseRecord.MeasurementStatus.CONTROL_SOLUTION;
                  break;
              }

              // Stores the finished record and moves to the next index until expectedRecords is
              // reached.
              records.add(currentRecord);
              recordIndex++;

              requestRecord(recordIndex);
            }
          }
          else
          {
            // Bad checksum: connection error and disconnect.
            Log.e(LOG_TAG, "Taidoc Checksum invalid");
            postEvent(new LeDeviceConnectionErrorEvent());
            disconnect();
          }
        }
      }
    }

    // Drives the setup chain. Indication characteristic leads to measurement notifications.
    // Measurement leads to context notifications, or to record access if there is no context
    // characteristic. Context leads to record access. Record access, or the vendor characteristic,
    // starts the import.
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
      if (status == BluetoothGatt.GATT_SUCCESS)
      {
        final UUID characteristicUuid = descriptor.getCharacteristic().getUuid();

        if (INDICATION_CHARACTERISTIC_UUID.equals(characteristicUuid))
        {
          enableNotifications();
        }
        else if (GLUCOSE_MEASUREMENT_UUID.equals(characteristicUuid))
        {
          // The context characteristic is optional; without it, setup goes straight to record
          // access.
          BluetoothGattService gattService = bluetoothGatt.getService(GLUCOSE_SERVICE_UUID);
          BluetoothGattCharacteristic glucoseRecord = gattService.getCharacteristic(GLUCOSE_CONTEXT_UUID);

          if (glucoseRecord != null)
          {
            bluetoothGatt.setCharacteristicNotification(glucoseRecord, true);
            BluetoothGattDescriptor configDescriptor = glucoseRecord.getDescriptor(CLIENT_CONFIG_UUID);

            configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(configDescriptor);
          }
          else
          {
            enableRacp();
          }
        }
        else if (GLUCOSE_CONTEXT_UUID.equals(characteristicUuid))
        {
          enableRacp();
        }
        else if (RACP_UUID.equals(characteristicUuid))
        {
          // Marked before the request, so a disconnect from here on is no longer reported as a
          // failed connection.
          importStarted = true;

          if (connectMode == ConnectMode.MODE_IMPORT)
          {
            requestStoredRecords();
          }
        }
        else if (TAIDOC_WRITE_UUID.equals(characteristicUuid))
        {
          importStarted = true;

          if (connectMode == ConnectMode.MODE_IMPORT)
          {
            // Resets the vendor transfer counters so that the count response restarts indexing at
            // 0.
            records.clear();
            recordIndex = 0;
            expectedRecords = 0;
            byte c[] = {};
            writeCommand(c);
          }
        }
      }
      else if (status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION)
      {
        // 133 is the generic GATT error
        if (!(status == 133 && connectMode == ConnectMode.MODE_BONDING))
        {
          // Insufficient authentication produces no error, since the bond receiver continues once
          // pairing completes. Status 133 in bonding mode is also tolerated; any other failure
          // raises a connection error.
          postEvent(new LeDeviceConnectionErrorEvent());
          disconnect();
        }
      }
    }
  };

  /**
   * Reacts to bond changes for the current connection: after a completed bond it either finishes
   * bonding mode or starts the import.
   */
  private BroadcastReceiver bondReceiver = new BroadcastReceiver()
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
      {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
        int previousBondState =
          intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 0);

        Log.d(LOG_TAG, "bond state changed " + previousBondState + "  -> " + bondState);

        // Only the device of the current connection counts; events for other devices, or with no
        // connection, are ignored.
        if ((bluetoothGatt != null) && (device != null) && device.getAddress()
               .equals(bluetoothGatt.getDevice().getAddress()))
        {
          // A bonded device dropping back to bonding is only logged; a later BONDED broadcast
          // continues the flow.
          if ((previousBondState == BluetoothDevice.BOND_BONDED) &&
                (bondState == BluetoothDevice.BOND_BONDING))
          {
            Log.d(LOG_TAG, "Device handshake seems to have a problem, bonding is recreated!");
          }
          else if (bondState == BluetoothDevice.BOND_BONDED)
          {
            Log.d(LOG_TAG, "Device bonded successful!");

            // wait 3 secs, without blocking the main thread
            mainHandler.postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                // connectMode is read when the delayed task runs, three seconds after the bond,
                // not when the broadcast arrived.
                if (connectMode == ConnectMode.MODE_BONDING)
                {
                  postEvent(new LeDeviceBondedEvent(device));
                  disconnect();
                }
                else if (connectMode == ConnectMode.MODE_IMPORT)
                {
                  requestStoredRecords();
                }
              }
            }, 3000);
          }
        }
      }
    }
  };

  /**
   * Drives the vendor transfer one record at a time. With expectedRecords 3, indices 0, 1 and 2
   * are requested, and index 3 calls storeRecords. A count of 0 stores at once.
   */
  private void requestRecord(int idx)
  {
    if (idx >= expectedRecords)
    {
      storeRecords();
    }
    else
    {
      // Each requested record starts as VALID, with its index as sequence number; the time and
      // value frames then fill it in.
      currentRecord = new BleGlucoseRecord();
      currentRecord.measurementStatus = BleGlucoseRecord.MeasurementStatus.VALID;
      currentRecord.temperatureStatus = BleGlucoseRecord.TemperatureStatus.VALID;
      currentRecord.sequenceNumber = idx;

      byte cmd[] = {};
      writeCommand(cmd);
    }
  }

  /**
   * Record being filled by the vendor time and value frames; it is replaced on each request.
   */
  private BleGlucoseRecord currentRecord;
  /**
   * Readings collected by both import paths on the callback thread, cleared at the start of each
   * import and read by storeRecords.
   */
  List<BleGlucoseRecord> records = new ArrayList<BleGlucoseRecord>();

  /**
   * Index of the next vendor record; it advances after each value frame.
   */
  int recordIndex = 0;
  /**
   * Record count reported by the meter in the vendor count frame.
   */
  int expectedRecords = 0;

  /**
   * Ends an import: disconnects, turns each VALID reading into a measurement DTO marked as coming
   * from a phone glucose meter, queues them as one upload and posts the finished event.
   */
  private void storeRecords()
  {
    disconnect();

    Log.d(LOG_TAG, "###################################################");
    Log.d(LOG_TAG, "##  store all records from importlist into queue ##");
    Log.d(LOG_TAG, "###################################################");

    final ArrayList<GlucoseMeasurementDataDTO> result = new ArrayList<>(records.size());

    for (final BleGlucoseRecord record : records)
    {
      // HIGH, LOW and control-solution readings are left out; temperature status is not checked.
      if (record.measurementStatus == BleGlucoseRecord.MeasurementStatus.VALID)
      {
        GlucoseMeasurementDataDTO measurement = new GlucoseMeasurementDataDTO(record);
        measurement.setSource(GlucoseMeasurementDataDTO.Source.PHONE_GLUCOSE_METER);
        result.add(measurement);
      }
    }

    // An empty import queues nothing, but the finished event is still posted.
    if (!result.isEmpty())
    {
      Application.getInstance().getRepository().add(
        new MeasurementUpload("de.tk.apps.android.diabetestagebuchaction.CREATE", result));
    }

    postEvent(new LeDeviceImportFinishedEvent());
  }

  void postEvent(final Object event)
  {
    // Callbacks and receivers call this from their own threads; posting through mainHandler makes
    // each event reach the bus on the main looper, in the order posted.
    mainHandler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        Application.getInstance().getBus().post(event);
      }
    });
  }
}
