/*
 * Wraps the platform Bluetooth adapter to run BLE scans and passes scan results to registered
 * delegates by advertised service UUID. startScan and stopScan post their work to the main thread
 * and tag it with a shared scan id, so a newer start turns pending starts, retries and stop timers
 * from older ones into no-ops. At scan start each delegate's filter UUIDs are indexed into a map.
 * onLeScan parses the UUIDs out of each scan record and hands a device only to delegates whose
 * filters match. Two broadcast receivers track Bluetooth on/off and the location mode, and post
 * availability events on the Otto bus.
 */
package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.melsazo.here.Log;
import com.melsazo.here.Utils;
import com.melsazo.here.model.interfaces.IBleManager;
import com.google.common.collect.ImmutableSet;
import com.squareup.otto.Bus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * BLE manager handles all BLE states, monitors state change and allows initiating ble device scan
 */
public class BleManager implements BluetoothAdapter.LeScanCallback, IBleManager {

  public static final String TAG = BleManager.class.getSimpleName();

  /**
   * When true, onLeScan logs every scanned device with its hex scan record, before any filtering.
   */
  public
  static boolean sLogAllScannedDevices = false;

  protected final Context mContext;

  private volatile BluetoothManager mBtManager;
  private volatile BluetoothAdapter mBtAdapter;

  /**
   * Set true only after startLeScan succeeds and false only in the stop post; both writes run on
   * the main thread.
   */
  boolean mIsScanning;

  // @see #stopScan
  private Handler mMainHandler = new Handler(Looper.getMainLooper());

  final Object mScanLock = new Object();  // synchronized all state
  private AtomicInteger mScanId = new AtomicInteger();  // hacky thing to avoid invoking stop scan twice

  /**
   * Held weakly, so a delegate that is garbage collected drops out without removeDelegate. The set
   * is also the lock for the filter map, and every pass over the delegates iterates a copy, so a
   * callback may add or remove delegates.
   */
  private final Set<BleManagerDelegate> mDelegateSet =
      Collections.newSetFromMap(new WeakHashMap<BleManagerDelegate, Boolean>());
  /**
   * Maps each filter UUID to the delegates that asked for it; it is rebuilt on each startScan and
   * read by onLeScan, both under the mDelegateSet lock.
   */
  private Map<UUID, List<BleManagerDelegate>> mUuidToDelegateMap = new HashMap<>();
  private Bus mBus;

  /**
   * The last location-off state seen, so the location receiver posts only when that state flips.
   */
  boolean mWasLocationDisabled;

  @Inject
  protected BleManager(Context ctx,
                       Bus bus) {
    Log.d(TAG, "BleManager instantiated");
    // Keeping the application context means this long-lived object holds no reference to whatever
    // shorter-lived context ctx might be.
    mContext = ctx.getApplicationContext();
    mBus = bus;
    mBtManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    updateBluetoothAdapter();
    // Seeded before the location receiver is registered, so the first broadcast is compared
    // against the state at construction.
    mWasLocationDisabled = BleUtils.isLocationDisabled();

    mContext.registerReceiver(mBtStateReceiver,
                              new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    mContext.registerReceiver(mLocationProviderChangedReceiver,
                              new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
    mBus.register(this);
  }

  protected void updateBluetoothAdapter() {
    // The start post holds mScanLock for its whole run, so the adapter is not swapped while it is
    // in use.
    synchronized (mScanLock) {
      mBtAdapter = mBtManager.getAdapter();
    }
  }

  /**
   * For the life of the given delegate, receive all notifications from this BleManager.
   */
  @Override
  public void addDelegate(@NonNull BleManagerDelegate delegate) {
    Log.w(TAG, "Added delegate");
    synchronized (mDelegateSet) {
      mDelegateSet.add(delegate);
    }
  }

  @Override
  public void removeDelegate(BleManagerDelegate delegate) {
    Log.w(TAG, "Removed delegate");
    synchronized (mDelegateSet) {
      mDelegateSet.remove(delegate);
    }
  }

  @Override
  public synchronized boolean isBluetoothEnabled() {
    // Reads the volatile field once, so the null check and isEnabled use the same adapter even if
    // the state receiver nulls it meanwhile.
    BluetoothAdapter btAdapter = mBtAdapter;
    return (btAdapter != null) && btAdapter.isEnabled();
  }

  @Override
  public boolean isBluetoothDisabled() {
    return !isBluetoothEnabled();
  }

  @Override
  public boolean isBleSupported() {
    return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
  }

  /**
   * Wrapper around {@link BluetoothAdapter#getRemoteDevice(String)}
   * but returns null if no adapter is available
   */
  @Override
  public BluetoothDevice getRemoteDevice(String address) {
    BluetoothAdapter btAdapter = mBtAdapter;
    return (btAdapter != null) ? btAdapter.getRemoteDevice(address) : null;
  }

  /**
   * Start BLE scan with new BLE scan config
   */
  @Override
  public void startScan(final int duration) {
    // All scan work runs on the main thread. Each start takes a new id, so the post, the permission
    // retry and the stop timer can each tell whether a later start made them stale.
    final int scanIdBeforePosting = mScanId.incrementAndGet();
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        synchronized (mScanLock) {
          if (scanIdBeforePosting != mScanId.get()) {
            return;
          }

          // Without coarse location permission, checkBlePermissions posts a permission request
          // that carries this retry, and returns false. After the grant, the retry restarts the
          // scan under a fresh id, but only if no newer start has happened.
          if (!BleUtils.checkBlePermissions(mBus, new Runnable() {
            @Override
            public void run() {
              if (mScanId.get() == scanIdBeforePosting) {
                startScan(duration);
              }
            }
          }, null)) {
            Log.w(TAG, "Can't start scan, BLE permissions not set");
            return;
          }

          if (!isBluetoothEnabled()) {
            Log.w(TAG, "Can't start scan, BT is disabled");
            return;
          }

          // Stale filters from the previous scan are dropped here, under the lock that onLeScan
          // reads the map with. Every current delegate gets onScanStarted, even one with an empty
          // filter list.
          synchronized (mDelegateSet) {
            mUuidToDelegateMap.clear();

            for (BleManagerDelegate delegate : ImmutableSet.copyOf(mDelegateSet)) {
              for (UUID uuid : delegate.getLeScanFilterList()) {
                List<BleManagerDelegate> delegatesWithUuid = mUuidToDelegateMap.get(uuid);

                if (delegatesWithUuid == null) {
                  delegatesWithUuid = new ArrayList<BleManagerDelegate>();
                  mUuidToDelegateMap.put(uuid, delegatesWithUuid);
                }

                delegatesWithUuid.add(delegate);
              }

              delegate.onScanStarted();
            }
          }

          // todo: use UUIDs only to scan
          if (mBtAdapter.startLeScan(BleManager.this)) {
            Log.d(TAG, "Started scanning");
            mIsScanning = true;
          } else {
            Log.d(TAG, "BT adapter could not start scanning, possibly because it is already scanning");
          }

          // A negative duration scans until stopScan is called. Example: startScan(10000) at t=0,
          // then startScan(5000) at t=2s. The first timer fires at t=10s, sees id 2 instead of 1
          // and does nothing; the second stops the scan at t=7s.
          if (duration >= 0) {
            mMainHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                if (scanIdBeforePosting == mScanId.get()) {
                  stopScan();
                }
              }
            }, duration);
          }
        }
      }
    });
  }

  /**
   * Stop BLE scan - notify pause states
   */
  @Override
  public void stopScan() {
    synchronized (mScanLock) {
      // With Bluetooth off it returns before posting, so delegates get no onScanStopped and
      // mIsScanning keeps its value.
      if (isBluetoothDisabled()) {
        return;
      }
      // stopScan does not advance the id, so a startScan made after this call turns the pending
      // stop into a no-op.
      final int scanID = mScanId.get();

      Log.d(TAG, "Will stop scanning");
      mMainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (scanID == mScanId.get()) {
            try {
              if (isScanning()) {
                mBtAdapter.stopLeScan(BleManager.this);
              } else {
                Log.w(TAG, "Tried to stop scan but wasn't scanning!");
              }
            } catch (NullPointerException e) {
              Log.e(TAG, "stopLeScan NPE", e);
            }

            // Every delegate is told, whether or not the adapter was actually scanning.
            synchronized (mDelegateSet) {
              for (BleManagerDelegate delegate : ImmutableSet.copyOf(mDelegateSet)) {
                delegate.onScanStopped();
              }
            }

            Log.d(TAG, "Stopped scanning");
            mIsScanning = false;
          }
        }
      });
    }
  }

  /**
   * Check whether BLE service is scanning.
   * Note that this code may behave oddly if we restart the scan too quickly, so
   * handle with care.
   *
   * @return true is scanning; false otherwise
   */
  @Override
  public boolean isScanning() {
    return mIsScanning;
  }

  @Override
  public List<BluetoothDevice> getConnectedDevices() {
    // Returns null, not an empty list, when Bluetooth is off.
    return isBluetoothDisabled() ? null : mBtManager.getConnectedDevices(BluetoothGatt.GATT);
  }

  //region BroadcastReceivers
  final BroadcastReceiver mBtStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // -1 marks a missing extra; a broadcast with neither extra compares equal and is ignored.
      final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
      final int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);

      if (newState != oldState) {
        boolean wasEnabled = false;

        if (newState == BluetoothAdapter.STATE_ON) {
          BleManager.this.updateBluetoothAdapter();
        } else {
          // Any state other than ON drops the adapter, so isBluetoothEnabled and getRemoteDevice
          // report off during TURNING_ON and TURNING_OFF too.
          mBtAdapter = null;
          // TODO: clear mUuidToDelegatemap
        }

        if (oldState == BluetoothAdapter.STATE_ON) {
          wasEnabled = true;
        }

        // Only transitions into or out of the ON state are reported
        if (newState == BluetoothAdapter.STATE_ON || wasEnabled) {
          // Example: ON to TURNING_OFF posts an event with false, since the adapter was just
          // nulled; TURNING_OFF to OFF posts nothing.
          Log.d(TAG, "Posting BluetoothAvailabilityEvent, isEnabled=" + isBluetoothEnabled());
          mBus.post(new BluetoothAvailabilityEvent(isBluetoothEnabled()));
        }
      }
    }
  };

  final BroadcastReceiver mLocationProviderChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      boolean isLocationDisabled = BleUtils.isLocationDisabled();
      if (mWasLocationDisabled != isLocationDisabled) {
        mWasLocationDisabled = isLocationDisabled;
        mBus.post(new LocationAvailabilityEvent(!BleUtils.isLocationDisabled()));
      }
    }
  };

  /**
   * Otto event for location availability changes.
   */
  public static class LocationAvailabilityEvent {
    /**
     * True when the location mode is not off; it is also true below API level M, where the mode is
     * not checked.
     */
    public final boolean mIsLocationEnabled;

    public LocationAvailabilityEvent(boolean isLocationEnabled) {
      mIsLocationEnabled = isLocationEnabled;
    }
  }
  //endregion

  @Override
  public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
    if (sLogAllScannedDevices) {
      Log.v(TAG, "Scanned generic device " +
          " name=" + bluetoothDevice.getName() +
          " address=" + bluetoothDevice.getAddress() +
          " rssi=" + rssi +
          " scanRecord=" + Utils.bytesToHex(scanRecord));
    }

    List<UUID> deviceUuids = parseUuids(scanRecord);
    List<UUID> listenerUuids = new ArrayList<>(deviceUuids.size());

    synchronized (mDelegateSet) {
      for (BleManagerDelegate delegate : ImmutableSet.copyOf(mDelegateSet)) {
        // The same list instance is cleared and refilled for each delegate, so a delegate that
        // keeps it after onBleDeviceScanned sees its contents change.
        listenerUuids.clear();

        for (UUID deviceUuid : deviceUuids) {
          List<BleManagerDelegate> listeners = mUuidToDelegateMap.get(deviceUuid);

          // A device advertising UUIDs A and B reaches a delegate that filters on B alone with the
          // list [B].
          if (listeners != null && listeners.contains(delegate)) {
            listenerUuids.add(deviceUuid);
          }
        }

        if (listenerUuids.size() > 0) {
          delegate.onBleDeviceScanned(
              bluetoothDevice,
              rssi,
              scanRecord,
              listenerUuids);
        }
      }
    }
  }

  /**
   * Walks the record's length-type-data structures and collects service UUIDs from the 16-bit and
   * 128-bit list types, skipping all other types. Each length byte counts the type byte plus the
   * data.
   */
  private List<UUID> parseUuids(byte[] adv_data) {
    List<UUID> uuids = new ArrayList<UUID>();
    ByteBuffer buffer = ByteBuffer.wrap(adv_data).order(ByteOrder.LITTLE_ENDIAN);

    // The walk stops once two or fewer bytes remain, so a trailing structure with at most one data
    // byte is not read.
    while (buffer.remaining() > 2) {
      int length = buffer.get() & 0xFF;
      if (length == 0) {
        break;
      }
      // A structure that claims more bytes than remain is truncated, so parsing stops instead of
      // reading past the record.
      if (length > buffer.remaining()) {
        break;
      }

      byte type = buffer.get();
      int dataLength = length - 1;
      switch (type) {
        // Partial list of 16-bit UUIDs
        case 0x02:
        // Complete list of 16-bit UUIDs
        case 0x03:
          while (dataLength >= 2) {
            // 16-bit UUIDs are little-endian: bytes 0x0F 0x18 read as 0x180F and become
            // 0000180f-0000-1000-8000-00805f9b34fb. %x prints a negative short as four hex digits,
            // so the padding still yields eight.
            uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
            dataLength -= 2;
          }
          break;

        // Partial list of 128-bit UUIDs
        case 0x06:
        // Complete list of 128-bit UUIDs
        case 0x07:
          while (dataLength >= 16) {
            // The 16 bytes are little-endian, so the low half comes first and is read as the least
            // significant long.
            long lsb = buffer.getLong();
            long msb = buffer.getLong();
            uuids.add(new UUID(msb, lsb));
            dataLength -= 16;
          }
          break;

        default:
          break;
      }
      // Skips whatever the case left unread: all the data of other types, or an odd trailing byte
      // in a 16-bit list. Example: length 6 with type 0x03 gives dataLength 5; two UUIDs consume
      // 4, and this skips the last byte.
      buffer.position(buffer.position() + dataLength);
    }

    return uuids;
  }
}
