package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * This is a GattCallback that is aware of whether or not it is 'stale'
 * If the BluetoothGatt object that uses this GattCallback has been cleaned up,
 *  this Callback will be marked as 'stale' and therefore will ignore all incoming callbacks it receives
 */
public class StaleableGattCallback extends BluetoothGattCallback {
    private static final String TAG = StaleableGattCallback.class.getSimpleName();

    /** Indicates whether or not this was marked stale - if so, we must ignore all the incoming callbacks */
    boolean mIsStale;

    /** Mark this StaleableGattCallback as stale, we won't process any subsequent callbacks from now */
    public void markAsStale() {
        // One-way: nothing clears the flag, so once stale this callback drops every later event.
        mIsStale = true;
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Every platform callback follows this pattern. It checks the flag, then forwards to the
        // matching Ex method. Because the platform methods are final, subclasses override the Ex
        // methods instead.
        if ( !mIsStale ) {
            onConnectionStateChangeEx(gatt, status, newState);
        }
    }

    /**
     * Default Ex methods do nothing, so subclasses override only the events they handle.
     */
    public void onConnectionStateChangeEx(BluetoothGatt gatt, int status, int newState) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if ( !mIsStale ) {
            onServicesDiscoveredEx(gatt, status);
        }
    }

    public void onServicesDiscoveredEx(BluetoothGatt gatt, int status) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A read that completes after marking is dropped here, so anything waiting on that read is
        // not told through this callback.
        if ( !mIsStale ) {
            onCharacteristicReadEx(gatt, characteristic, status);
        }
    }

    public void onCharacteristicReadEx(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if ( !mIsStale ) {
            onCharacteristicWriteEx(gatt, characteristic, status);
        }
    }

    public void onCharacteristicWriteEx(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications arriving after marking are dropped the same way, even if the device keeps
        // sending them.
        if ( !mIsStale ) {
            onCharacteristicChangedEx(gatt, characteristic);
        }
    }

    public void onCharacteristicChangedEx(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if ( !mIsStale ) {
            onDescriptorReadEx(gatt, descriptor, status);
        }
    }

    public void onDescriptorReadEx(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if ( !mIsStale ) {
            onDescriptorWriteEx(gatt, descriptor, status);
        }
    }

    public void onDescriptorWriteEx(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        if ( !mIsStale ) {
            onReliableWriteCompletedEx(gatt, status);
        }
    }

    public void onReliableWriteCompletedEx(BluetoothGatt gatt, int status) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if ( !mIsStale ) {
            onReadRemoteRssiEx(gatt, rssi, status);
        }
    }

    public void onReadRemoteRssiEx(BluetoothGatt gatt, int rssi, int status) {
    }

    /** Final so that it cannot be overwritten */
    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if ( !mIsStale ) {
            onMtuChangedEx(gatt, mtu, status);
        }
    }

    public void onMtuChangedEx(BluetoothGatt gatt, int mtu, int status) {
    }
}
