package com.melsazo.here.model.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import bolts.Task;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.squareup.otto.Bus;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * BLE utils
 */
public class BleUtils {
  private static final String TAG = BleUtils.class.getSimpleName();

  /**
   * Ugly hack to convert short or partial UUID to a full 128-bit UUID.
   *
   * @param uuidString UUID string of fewer than 8 hex digits, or full 128-bit UUID string
   * @return 128-bit UUID string
   */
  public static String getFullUuidString(@NonNull String uuidString) {
    // Shorter strings are zero-padded to 8 hex digits and given the Bluetooth base suffix, so
    // "180F" becomes "0000180F-0000-1000-8000-00805F9B34FB". Strings of 8 or more characters are
    // returned unchanged.
    if (uuidString.length() < 8) {
      StringBuilder fullUuid = new StringBuilder(8);
      for (int i = 0; i < 8 - uuidString.length(); ++i) {
        fullUuid.append('0');
      }
      fullUuid.append(uuidString);
      fullUuid.append("-0000-1000-8000-00805F9B34FB");
      uuidString = fullUuid.toString();
    }

    return uuidString;
  }

  /**
   * Convert short or partial uuid to the full 128-bit UUID
   * {@link BleUtils#getFullUuidString}.
   *
   * @param uuidString UUID string of fewer than 8 hex digits, or full 128-bit UUID string
   * @return UUID
   */
  public static UUID getUuidFromString(@NonNull String uuidString) {
    // UUID.fromString accepts either hex case, so these compare equal to the lowercase UUIDs that
    // BleManager parses.
    uuidString = getFullUuidString(uuidString);
    return UUID.fromString(uuidString);
  }

  public static class RequestBlePermissionsEvent {
    public final Runnable mRunAfterGranted;
    public final Runnable mRunIfNotGranted;

    public RequestBlePermissionsEvent(Runnable runAfterGranted, Runnable runIfNotGranted) {
      mRunAfterGranted = runAfterGranted;
      mRunIfNotGranted = runIfNotGranted;
    }
  }

  /**
   * Request BLE permissions.
   */
  public static boolean checkBlePermissions(final Bus bus, Runnable runAfterGranted,
      Runnable runIfNotGranted) {
    // Null callbacks become no-ops, so event handlers can run them without checks.
    runAfterGranted = runAfterGranted != null ? runAfterGranted : new Runnable() {
      @Override
      public void run() {
      }
    };
    runIfNotGranted = runIfNotGranted != null ? runIfNotGranted : new Runnable() {
      @Override
      public void run() {
      }
    };

    boolean hasPermission = true;
    // Below M the permission is granted at install, so this returns true.
    if (VERSION.SDK_INT >= VERSION_CODES.M) {
      hasPermission =
          ContextCompat.checkSelfPermission(ContextProvider.get(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
              PackageManager.PERMISSION_GRANTED;
    }

    final Runnable finalRunAfterGranted = runAfterGranted;
    final Runnable finalRunIfNotGranted = runIfNotGranted;

    if (!hasPermission) {
      // Otto's default bus requires the main thread, so the request is posted through the UI
      // executor. The method still returns false at once, and callers must wait for
      // runAfterGranted.
      Task.call(new Callable<Void>() {
        @Override
        public Void call()  {
          bus.post(new RequestBlePermissionsEvent(finalRunAfterGranted, finalRunIfNotGranted));
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);

      return false;
    }

    return true;
  }

  public static boolean hasBlePermission() {
    return VERSION.SDK_INT < VERSION_CODES.M ||
        ContextCompat.checkSelfPermission(ContextProvider.get(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Check if BT is enabled in system settings
   *
   * @return true if enabled, false if disabled or no adapter is available.
   */
  public static boolean isBluetoothEnabled() {
    // Reads the system adapter directly, independent of any BleManager's cached adapter.
    BluetoothManager btManager =
        (BluetoothManager) ContextProvider.get().getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter btAdapter = btManager.getAdapter();
    return btAdapter != null && btAdapter.isEnabled();
  }

  /**
   * Check if the user has disabled Location in system settings
   * <p>
   * Only checked on {@link android.os.Build.VERSION_CODES#M} and up, using the
   * system location setting {@link Settings.Secure#LOCATION_MODE}
   *
   * @return true if disabled, false if enabled.
   */
  public static boolean isLocationDisabled() {
    // Before M this always reports enabled. A missing setting is also treated as enabled.
    if (VERSION.SDK_INT >= VERSION_CODES.M) {
      try {
        if (Secure.getInt(
            ContextProvider.get().getContentResolver(),
            Secure.LOCATION_MODE) == Secure.LOCATION_MODE_OFF) {
          return true;
        }
      } catch (SettingNotFoundException e) {
        Log.i(TAG, "exception getting location services availability", e);
      }
    }

    return false;
  }

  /**
   * Check if Bluetooth LE is supported on this device.
   */
  public static boolean isBleSupported() {
    Context ctx = ContextProvider.get();
    return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
  }
}
