/*
 * Contract for Bluetooth LE scanning and adapter state. Registered delegates hear when a scan
 * starts and stops, supply the UUID filter list for LE scans, and receive each scanned device with
 * its RSSI, raw scan record and UUIDs. The manager also reports Bluetooth availability and BLE
 * support, resolves remote devices by address and lists connected devices.
 */
package com.melsazo.here.model.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

public interface IBleManager
{
    interface BleManagerDelegate
    {
        /**
         * A no-op delegate that can stand in where no delegate is wanted; its scan filter list is
         * null.
         */
        BleManagerDelegate sNullHandler = new BleManagerDelegate()
        {
            @Override
            public void onScanStarted(){}

            @Override
            public void onScanStopped(){}

            @Override
            public List<UUID> getLeScanFilterList(){ return null; }

            @Override
            public void onBleDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord,
                                           List<UUID> uuids) {}
        };

        void onScanStarted();
        void onScanStopped();
        List<UUID> getLeScanFilterList();
        void onBleDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord, List<UUID> uuids);
    }

    class BluetoothAvailabilityEvent
    {
        public final boolean mIsBluetoothEnabled;
        /**
         * Records whether Bluetooth was enabled when the event was created.
         */
        public BluetoothAvailabilityEvent(boolean bluetoothAvailabilityEnabled)
        {
            this.mIsBluetoothEnabled = bluetoothAvailabilityEnabled;
        }
    }

    void addDelegate(BleManagerDelegate delegate);
    void removeDelegate(BleManagerDelegate delegate);
    boolean isBluetoothEnabled();
    boolean isBluetoothDisabled();
    boolean isBleSupported();
    BluetoothDevice getRemoteDevice(String address);
    void startScan(int duration);
    void stopScan();
    boolean isScanning();
    List<BluetoothDevice> getConnectedDevices();
}
