/*
 * Scans for buds, keeps the persisted set of known bud pairs and the set of buds in OTA mode, and
 * posts events on the Otto bus. BleManager reports each scanned device to onBleDeviceScanned,
 * which records it and forwards it to the scan delegate. When started through onStart, it also
 * checks every known pair against the buds seen since the scan started. Known pairs live in a
 * ProviderPersistableState whose lock guards the provider's reads and writes of its sets; changes
 * are saved in the background and announced with KnownDevicesChanged on the UI thread. The bus
 * also delivers Bluetooth on/off events and device info updates to the two @Subscribe methods.
 */
package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothDevice;

import bolts.Task;

import com.melsazo.here.Log;
import com.melsazo.here.model.impl.BaseDeviceInfo;
import com.melsazo.here.model.impl.PersistableState;
import com.melsazo.here.model.impl.ServiceImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IBleManager;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IDeviceProvider;
import com.melsazo.here.model.interfaces.IPersistable;
import com.melsazo.here.model.interfaces.IPersister;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Interface exposed to application layer for managing {@link HereBleDevice}
 * <p>
 * - offer scan capability for <code>HereBleDevice</code> buds
 * - manage known/paired devices, persist known/paired devices across sessions
 * <p>
 * When started, it scans for buds and reports known devices whose buds were both scanned.
 * When stopped, it stops scanning.
 */
public class HereBleDeviceProvider implements IBleManager.BleManagerDelegate, IDeviceProvider, IPersistable {
    private static final String TAG = HereBleDeviceProvider.class.getSimpleName();

    IAppModel mAppModel;
    BleManager mBleManager;
    final IPersister mPersister;
    final Bus mBus;
    /**
     * Buds seen since the current scan started, with the latest RSSI of each; both are cleared in
     * onScanStarted.
     */
    Set<BluetoothDevice> mScannedBuds;
    Map<BluetoothDevice, Integer> mScannedBudsRssi;
    /**
     * Caches HereBleDevice objects by pair id, so repeated detections of a pair during one scan
     * report the same object.
     */
    Map<String, HereBleDevice> mKnownScannedDevices;
    /**
     * Replaced only by loadPersisted; volatile so that other threads see the loaded state.
     */
    volatile ProviderPersistableState mPersistableState;
    HereBleScanDelegate mScanDelegate;
    volatile boolean mIsStarted;
    // whether scanned buds are checked against the known devices
    boolean mNotifyAppModel;

    @Inject
    public HereBleDeviceProvider(IAppModel appModel, IPersister persister, Bus bus, BleManager bleManager) {
        mAppModel = appModel;
        mPersister = persister;
        mBleManager = bleManager;
        mBus = bus;
        mBleManager.addDelegate(this);

        mScannedBuds = Collections.newSetFromMap(new ConcurrentHashMap<BluetoothDevice, Boolean>());
        mKnownScannedDevices = new ConcurrentHashMap<>();
        mScannedBudsRssi = new ConcurrentHashMap<>();
        // The persisted state is loaded before bus registration, so the info-update subscriber
        // finds it set when it takes the state's lock.
        loadPersisted();
        setScanDelegate(null);

        // listen to bus events, e.g. BT ON/OFF
        mBus.register(this);
    }

    /**
     * A null delegate is replaced by the no-op handler, so onBleDeviceScanned can call
     * mScanDelegate without a null check.
     */
    public void setScanDelegate(HereBleScanDelegate delegate) {
        if (delegate == null) {
            delegate = HereBleScanDelegate.sNullHandler;
        }
        mScanDelegate = delegate;
    }

    @Override
    public void onScanStarted() {
        // Clearing all three collections means a pair is detected only when both of its buds are
        // seen within the same scan.
        mKnownScannedDevices.clear();
        mScannedBuds.clear();
        mScannedBudsRssi.clear();
    }

    @Override
    public void onScanStopped() {
        // no-op
    }

    @Override
    public List<UUID> getLeScanFilterList() {
        // Example: supported services typed "advertisement", "ota" and any other type yield the
        // UUIDs of the first two only; services with a null type are skipped.
        List<UUID> serviceList = new ArrayList<>();
        List<ServiceImpl> supportedServices = mAppModel.getSupportedServices();
        for (ServiceImpl service : supportedServices) {
            String type = service.getType();
            if (type == null) {
                continue;
            }
            switch (type) {
                case "advertisement": // fallthrough
                case "ota":
                    serviceList.add(service.getUuid());
                    break;
                default:
                    break;
            }
        }
        return serviceList;
    }


    @Override
    public void onBleDeviceScanned(BluetoothDevice scannedDevice, int rssi, byte[] scanRecord, List<UUID> serviceList) {
        Log.v(TAG, "Scanned device " + scannedDevice.getName());
        // The delegate receives every scanned device, known or not. The known-pair check runs on
        // each result, so a detected pair is reported again with every later result of the same
        // scan.
        mScannedBuds.add(scannedDevice);
        mScannedBudsRssi.put(scannedDevice, rssi);
        mScanDelegate.onBleDeviceScanned(scannedDevice, rssi, scanRecord);
        if (mNotifyAppModel) {
            checkKnownDevices();
        }
    }

    @Override
    public synchronized void onStart() {
        Log.d(TAG, "onStart");
        // Repeated calls while started do nothing more. The flag is set on every actual start, so
        // onStart turns known-pair checking back on.
        if (!mIsStarted) {
            mIsStarted = true;
            mBleManager.startScan(-1);
            mNotifyAppModel = true;
        }
    }

    public synchronized void onStartWithoutNotifyingAppModel() {
        Log.d(TAG, "onStartWithoutNotifyingAppModel");
        // If scanning is already running, onStart does nothing and only the flag below changes.
        // Otherwise onStart briefly sets the flag to true before it is cleared here.
        onStart();
        mNotifyAppModel = false;
    }

    @Override
    public synchronized void onStop() {
        Log.d(TAG, "onStop");
        // mNotifyAppModel is left as it is; the next start sets it again.
        if (mIsStarted) {
            mIsStarted = false;
            mBleManager.stopScan();
        }
    }

    @Override
    public List<IDevice> getKnownDevices() {
        synchronized (mPersistableState.getLock()) {
            List<IDevice> knownHere = new ArrayList<>(mPersistableState.mKnownPairs.size());
            for (HereBleDeviceInfo info : mPersistableState.mKnownPairs) {
                // Each call builds new HereBleDevice objects from the stored addresses; they are
                // not the ones cached in mKnownScannedDevices.
                knownHere.add(new HereBleDevice(info.mLeftId, info.mRightId));
            }
            return knownHere;
        }
    }

    @Override
    public void clearKnownDevices() {
        synchronized (mPersistableState.getLock()) {
            if (mPersistableState.mKnownPairs.size() > 0) {
                // Iterates over a copy because removeKnownDevice removes entries from mKnownPairs.
                // The lock is reentrant, and each removal posts its own event and persists
                // separately.
                Set<HereBleDeviceInfo> knowndevices = new HashSet<>(mPersistableState.mKnownPairs);
                for (HereBleDeviceInfo device : knowndevices) {
                    removeKnownDevice(device.getId());
                }
            }
        }
    }

    /**
     * Removes the device from the known devices and deletes its persisted state.
     *
     * @param modelId the device to forget
     */
    @Override
    public void removeKnownDevice(String modelId) {
        synchronized (mPersistableState.getLock()) {
            boolean changed = false;
            Iterator<HereBleDeviceInfo> it = mPersistableState.mKnownPairs.iterator();

            // Stops at the first pair whose id matches. An unknown id changes nothing, posts no
            // event and persists nothing.
            while (!changed && it.hasNext()) {
                HereBleDeviceInfo known = it.next();
                boolean isRemoved = known.getId().equals(modelId);

                changed = isRemoved;
                if (isRemoved) {
                    HereBleDevice hereBleDevice = new HereBleDevice(known.mLeftId, known.mRightId);
                    // The device's own persisted state is deleted along with its known entry.
                    hereBleDevice.removePersistedState();
                    it.remove();
                }
            }
            if (changed) {
                postInMainThread(new IAppModel.KnownDevicesChanged());
                persist();
            }
        }
    }

    @Override
    public void persist() {
        Log.d(TAG, "Persisting HereBleDeviceProvider state to archive.");
        mPersistableState.persistInBackground();
    }

    @Override
    public void loadPersisted() {
        Log.d(TAG, "Loading HereBleDeviceProvider persisted archive");
        final ProviderPersistableState emptyState = new ProviderPersistableState();
        // The empty state serves to call loadPersisted, and it becomes the current state when that
        // call returns null.
        ProviderPersistableState pCandidate = (ProviderPersistableState) emptyState.loadPersisted();
        if (pCandidate == null) {
            pCandidate = emptyState;
        }
        mPersistableState = pCandidate;
    }

    /**
     * Remove-then-add replaces an equal entry, so the newest name, serial number, firmware and
     * hardware version are kept. Equality comes from BaseDeviceInfo.
     */
    public void upsertKnownDevice(HereBleDevice device) {
        HereBleDeviceInfo info = new HereBleDeviceInfo();
        info.mLeftId = device.getLeftId();
        info.mRightId = device.getRightId();
        info.mName = device.getName();
        info.mSerialNumber = device.getSerialNumber();
        info.mFwVersion = device.getFirmwareVersion();
        info.mHardwareVersion = device.getHardwareVersion();

        synchronized (mPersistableState.getLock()) {
            mPersistableState.mKnownPairs.remove(info);
            mPersistableState.mKnownPairs.add(info);
            // ALWAYS POST ON THE UI THREAD. Main task exec will route to main looper thread.
            postInMainThread(new IAppModel.KnownDevicesChanged());
        }
        // Saving runs outside the lock. The event is only queued while the lock is held, and
        // subscribers receive it later on the UI thread.
        persist();
    }

    public boolean isBluetoothEnabled() {
        return mBleManager.isBluetoothEnabled();
    }

    public boolean isLocationEnabled() {
        return !BleUtils.isLocationDisabled();
    }

    public boolean isBleSupported() {
        return mBleManager.isBleSupported();
    }

    private void checkKnownDevices() {
        synchronized (mPersistableState.getLock()) {
            Set<HereBleDeviceInfo> knownPairs = mPersistableState.mKnownPairs;
            for (HereBleDeviceInfo info : knownPairs) {
                // A pair qualifies only when both addresses resolve to devices seen in this scan
                // and neither bud is in the OTA set. Example: for pair L,R, seeing L alone posts
                // nothing; once R is also seen, an event is posted on that result and on every
                // later one.
                BluetoothDevice left = mBleManager.getRemoteDevice(info.mLeftId);
                boolean isleftScanned = left != null && mScannedBuds.contains(left);
                if (isleftScanned) {
                    BluetoothDevice right = mBleManager.getRemoteDevice(info.mRightId);
                    boolean isRightScanned = right != null && mScannedBuds.contains(right);
                    if (isRightScanned) {
                        boolean isLeftOrRightInOta = isBudInOta(left.getAddress()) || isBudInOta(right.getAddress());
                        if ((left != null && right != null) && !isLeftOrRightInOta) {
                            String hereId = HereBleDevice.getIdFromBudAddresses(info.mLeftId, info.mRightId);
                            HereBleDevice device = mKnownScannedDevices.get(hereId);
                            if (device == null) {
                                device = new HereBleDevice(info.mLeftId, info.mRightId);
                                mKnownScannedDevices.put(device.getId(), device);
                            }
                            KnownDeviceDetectedEvent event = new KnownDeviceDetectedEvent(HereBleDeviceProvider.this, device);
                            // Posted directly on the calling thread, unlike KnownDevicesChanged,
                            // which goes through postInMainThread.
                            mBus.post(event);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public synchronized void onBtAvailabilityEvent(IBleManager.BluetoothAvailabilityEvent event) {
        // onStop clears mIsStarted, so after Bluetooth has been turned off, an enabled event
        // restarts scanning only if onStart has run again in between. An enabled event that
        // arrives while still started restarts the scan here.
        if (!event.mIsBluetoothEnabled) {
            onStop();
        } else if (mIsStarted) {
            mBleManager.startScan(-1);
        }
    }

    @Subscribe
    public synchronized void onHereBleDeviceInfoUpdated(HereBleDeviceInfoUpdatedEvent event) {
        synchronized (mPersistableState.getLock()) {
            // Only pairs that are already known get updated; an event for an unknown device adds
            // nothing. Iterating over a copy keeps the loop apart from upsertKnownDevice's
            // remove-and-add.
            Set<HereBleDeviceInfo> knownDevices = new HashSet<>(mPersistableState.mKnownPairs);
            Iterator<HereBleDeviceInfo> iter = knownDevices.iterator();
            while (iter.hasNext()) {
                HereBleDeviceInfo known = iter.next();
                if (known.getId().equals(event.mDevice.getId())) {
                    upsertKnownDevice(event.mDevice);
                    break;
                }
            }
        }
    }

    public void addBudInOtaMode(String address) {
        Log.d(TAG, "Adding " + address + " to OTA mode");
        synchronized (mPersistableState.getLock()) {
            // mBudsInOta is a plain HashSet, so each access here goes through the state's lock;
            // saving happens after the lock is released.
            mPersistableState.mBudsInOta.add(address);
        }
        mPersistableState.persistInBackground();
    }

    public void removeBudInOtaMode(String address) {
        Log.d(TAG, "Removing " + address + " to OTA mode");
        synchronized (mPersistableState.getLock()) {
            mPersistableState.mBudsInOta.remove(address);
        }
        mPersistableState.persistInBackground();
    }

    public boolean isBudInOta(String address) {
        synchronized (mPersistableState.getLock()) {
            return mPersistableState.mBudsInOta.contains(address);
        }
    }

    /**
     * The active device is changed in memory through its setter, while any other device has its
     * stored state changed and saved. Any exception, such as a failed cast when the active device
     * is not a HereBleDevice, is logged and ends the call.
     */
    public void setForceSerialTxForDevice(String deviceId, boolean forceSerialTx) {
        try {
            IDevice activeOrDemoDevice = mAppModel.getActiveOrDemoDevice();
            if (activeOrDemoDevice.getId().equals(deviceId)) {
                HereBleDevice d = (HereBleDevice) activeOrDemoDevice;
                d.setForceSerialTx(forceSerialTx);
            } else {
                HereBleDevice.DevicePersistableState state = HereBleDevice.getStateForDevice(deviceId);
                state.mForceSerialTx = forceSerialTx;
                state.persistInBackground();
            }
        } catch (Exception e) {
            Log.e(TAG, "setForceSerialTxForDevice failed", e);
        }
    }

    public boolean shouldForceSerialTxForDevice(String deviceId) {
        // Defaults to false, which is also returned when the lookup throws.
        boolean forceSerialTx = false;
        try {
            IDevice activeOrDemoDevice = mAppModel.getActiveOrDemoDevice();
            if (activeOrDemoDevice.getId().equals(deviceId)) {
                HereBleDevice d = (HereBleDevice) activeOrDemoDevice;
                forceSerialTx = d.getForceSerialTx();
            } else {
                HereBleDevice.DevicePersistableState state = HereBleDevice.getStateForDevice(deviceId);
                forceSerialTx = state.mForceSerialTx;
            }
        } catch (Exception e) {
            Log.e(TAG, "shouldForceSerialTxForDevice failed", e);
        }
        return forceSerialTx;
    }

    /**
     * Delivered to onHereBleDeviceInfoUpdated, which refreshes the stored entry for that device.
     */
    public static class HereBleDeviceInfoUpdatedEvent {
        public final HereBleDevice mDevice;

        HereBleDeviceInfoUpdatedEvent(HereBleDevice device) {
            mDevice = device;
        }
    }

    static class HereBleDeviceInfo extends BaseDeviceInfo {

        @Expose
        @SerializedName("left_bud_id")
        String mLeftId;

        @Expose
        @SerializedName("right_bud_id")
        String mRightId;

        @Expose
        @SerializedName("name")
        String mName;

        @Expose
        @SerializedName("serial_number")
        String mSerialNumber;

        @Expose
        @SerializedName("firmware_version")
        String mFwVersion;

        @Expose
        @SerializedName("hardware_version")
        String mHardwareVersion;

        private HereBleDeviceInfo() {
        }

        @Override
        public String getId() {
            return HereBleDevice.getIdFromBudAddresses(mLeftId, mRightId);
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getSerialNumber() {
            return mSerialNumber;
        }

        @Override
        public String getFirmwareVersion() {
            return mFwVersion;
        }

        @Override
        public String getHardwareVersion() {
            return mHardwareVersion;
        }
    }

    public interface HereBleScanDelegate {
        void onBleDeviceScanned(BluetoothDevice budDevice, int rssi, byte[] scanRecord);

        HereBleScanDelegate sNullHandler = new HereBleScanDelegate() {
            @Override
            public void onBleDeviceScanned(BluetoothDevice budDevice, int rssi, byte[] scanRecord) {
                // no-op
            }
        };
    }

    public static class ProviderPersistableState extends PersistableState {

        @Expose
        @SerializedName("known_devices")
        final Set<HereBleDeviceInfo> mKnownPairs = Collections.newSetFromMap(new ConcurrentHashMap<HereBleDeviceInfo, Boolean>());
        /**
         * Guarded by the state's lock in the provider's OTA methods.
         */
        Set<String> mBudsInOta = new HashSet<>();

        @Override
        protected String getPersistedArchivePath() {
            // The archive is keyed by this class's canonical name.
            return getClass().getCanonicalName();
        }
    }

    /**
     * Runs the post on Bolts' UI thread executor and returns without waiting, so subscribers get
     * the event on the main thread.
     */
    void postInMainThread(final Object o) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mBus.post(o);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
