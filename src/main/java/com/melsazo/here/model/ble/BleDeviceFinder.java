/*
 * Receives BleManager scan callbacks by registering itself as a delegate during construction. It
 * also holds the app model and the Otto bus.
 */
package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothDevice;
import android.support.v4.util.Pair;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IBleManager;
import com.squareup.otto.Bus;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class BleDeviceFinder implements IBleManager.BleManagerDelegate {

  IAppModel mAppModel;
  BleManager mBleManager;
  Bus mBus;

    @Inject
    public BleDeviceFinder(IAppModel appModel, Bus bus, BleManager bleManager){
        mBleManager = bleManager;
        mAppModel = appModel;
        mBus = bus;
        // Registration happens inside the constructor, so each new instance joins the manager's
        // delegates at once.
        mBleManager.addDelegate(this);
    }

  @Override
  public void onScanStopped() {
  }

  @Override
  public void onScanStarted() {
  }

  @Override
  public List<UUID> getLeScanFilterList() {
    return null;
  }

  @Override
  public void onBleDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord, List<UUID> advertisingServices) {

  }



  /**
   * Callback contract for finder clients: a scan start, then a scan stop that reports whether a
   * connection was made, an Error and a pair of strings.
   */
  public interface BleDeviceFinderDelegate {

    public void onScanStarted();
    public void onScanStopped(boolean connected, Error err, Pair<String, String> pair);
  }

}
