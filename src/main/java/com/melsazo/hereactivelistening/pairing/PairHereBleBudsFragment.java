/*
 * Runs one pairing attempt for a left and right pair of buds. On resume it checks Bluetooth, BLE
 * support, location permission and location services, then waits six seconds and runs a
 * five-second BLE scan. When the scan ends, the strongest device named as left and the strongest
 * named as right form a new device, which is registered and connected through the app model.
 * Results reach the hosting activity through the listener, and a 30-second watchdog plus
 * @Subscribe handlers catch stalls and disconnects. An integer token cancels stale delayed tasks.
 */
package com.melsazo.hereactivelistening.pairing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melsazo.here.model.ble.BleUtils;
import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;

@ContentView(R.layout.fragment_pair_buds)
public class PairHereBleBudsFragment extends BaseFragment implements HereBleDeviceProvider.HereBleScanDelegate {
    private static final String LOG_TAG = PairHereBleBudsFragment.class.getSimpleName();

    @Inject
    HereBleDeviceProvider deviceProvider;
    @Inject
    IAppModel appModel;

    /**
     * This is the hosting activity, cast in onAttach. Attaching to a host that does not implement
     * the listener throws ClassCastException.
     */
    PairHereBleBudsListener listener;
    /**
     * This is the device built from the last scan and being connected. Events about other devices
     * are ignored, and the field is cleared after a disconnect is reported.
     */
    HereBleDevice pendingDevice;
    /**
     * This flag gates startScan and handlePairingError, so neither of them touches the views or
     * the listener while the fragment is paused.
     */
    boolean resumed;
    /**
     * Reset when each scan ends and set by handlePairingError. It stops the 30-second watchdog
     * from reporting a second failure for the same attempt.
     */
    boolean pairingFailed;

    @Bind(R.id.pair_buds_animation)
    View mAnimRing;

    @Bind(R.id.pair_buds_status)
    TextView mPairStatus;

    @Bind(R.id.pair_buds_static_ring)
    View mStaticRing;

    /**
     * Ordered by descending RSSI, then by address, so iteration visits the strongest signal first.
     * The set is replaced at each scan start.
     */
    Set<ScannedDevice> scannedDevices = new TreeSet<>();
    /**
     * Used for membership checks, so each Bluetooth device is recorded once per scan with the RSSI
     * of its first report.
     */
    Set<BluetoothDevice> seenDevices = new HashSet<>();
    /**
     * All delayed tasks go through this main-looper handler, so they run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bumped by onResume's delayed start, by startScan and by onPause. A delayed task acts only if
     * this value still equals the one it captured, so a pause or a newer scan silently cancels it.
     */
    int scanToken = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PairHereBleBudsListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppGraphComponent().inject(this);
    }

    @Override
    public void onResume() {
        // This is set before the checks below because handlePairingError drops any report while
        // resumed is false.
        resumed = true;
        super.onResume();
        // The checks run in this order, and only the first failing one is reported. For example,
        // with Bluetooth off and location services disabled, only BluetoothDisabled is sent.
        if (!deviceProvider.isBluetoothEnabled()) {
            handlePairingError(PairError.BluetoothDisabled, null);
        } else if (!deviceProvider.isBleSupported()) {
            handlePairingError(PairError.NoBleSupported, null);
        } else if (!BleUtils.hasBlePermission()) {
            handlePairingError(PairError.NeedsLocationPermission, null);
        } else if (BleUtils.isLocationDisabled()) {
            handlePairingError(PairError.LocationServicesDisabled, null);
        } else {
            // Preparing phase: the static ring and the preparing text show for six seconds, then
            // startScan runs unless a pause has bumped the token first.
            final int token = ++scanToken;
            mAnimRing.setVisibility(View.INVISIBLE);
            mStaticRing.setVisibility(View.VISIBLE);
            mPairStatus.setText(R.string.pair_buds_status_preparing);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (token == scanToken) {
                        startScan();
                    }
                }
            }, 6000);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        // Stopping the provider and detaching the delegate means no scan results arrive while
        // paused. Bumping the token cancels any pending start, scan-end or watchdog task.
        deviceProvider.onStop();
        deviceProvider.setScanDelegate(null);
        scanToken++;
    }

    void startScan() {
        // The token is bumped even when the fragment is not resumed, which still invalidates older
        // delayed tasks.
        final int token = ++scanToken;
        if (resumed) {
            getAppModel().registerDeviceProvider(deviceProvider);
            // Five-second scan window: unless it is cancelled, the task detaches the delegate,
            // stops the provider and evaluates what was collected.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (token == scanToken) {
                        deviceProvider.setScanDelegate(null);
                        deviceProvider.onStop();
                        onScanFinished();
                    }
                }
            }, 5000);
            mAnimRing.setVisibility(View.VISIBLE);
            mStaticRing.setVisibility(View.INVISIBLE);
            mPairStatus.setText(R.string.pair_buds_status_searching);
            // New collections for each scan keep a retry from reusing devices from an earlier
            // attempt.
            scannedDevices = new TreeSet<>();
            seenDevices = new HashSet<>();
            // The delegate is set before scanning starts so the first results already reach
            // onBleDeviceScanned.
            deviceProvider.setScanDelegate(this);
            deviceProvider.onStartWithoutNotifyingAppModel();
        }
    }

    @Override
    public void onBleDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Only the first report per device is kept. A later, stronger report does not update the
        // stored RSSI, and the scan record is not read.
        if (!seenDevices.contains(device)) {
            Log.d(LOG_TAG, "Added device entry for device " + device.getAddress() + ", rssi = " + rssi);
            scannedDevices.add(new ScannedDevice(device, rssi));
            seenDevices.add(device);
        }
    }

    @Subscribe
    public void onActiveDeviceChangedEvent(IAppModel.ActiveDeviceChangedEvent event) {
        Log.d(LOG_TAG, "onActiveDeviceChangedEvent : " + event.mDevice.getId());
        // Success is reported only for the device this fragment started connecting. Activations of
        // other devices are only logged.
        if (event.mDevice.equals(pendingDevice)) {
            listener.onPairingSucceeded(event.mDevice);
        }
    }

    @Subscribe
    public void onDeviceStateEvent(DeviceEvents.DeviceStateEvent stateEvent) {
        Log.d(LOG_TAG, "Device state event: " + stateEvent.mStateEvent + " " + stateEvent.mDevice.getId());
        // Only a disconnect of the pending device counts as a failure here. pendingDevice is
        // cleared after the report, so handlePairingError still removes that device from the
        // provider's known devices.
        if (stateEvent.mDevice.equals(pendingDevice)) {
            switch (stateEvent.mStateEvent) {
                case Disconnected:
                    handlePairingError(PairError.UnknownConnectionError, null);
                    pendingDevice = null;
                    break;
            }
        }
    }

    void onScanFinished() {
        if (HereBuildConfig.isInternalBuild()) {
            Log.d(LOG_TAG, "Devices scanned (size = " + scannedDevices.size() + "):");
            for (ScannedDevice sd : scannedDevices) {
                Log.d(LOG_TAG, sd.toString());
            }
        }

        // Captured so the watchdog below fires only if no pause or new scan has happened in the
        // meantime.
        final int token = scanToken;
        // Cleared for the new attempt, so a failure reported by a previous attempt cannot suppress
        // this attempt's watchdog.
        pairingFailed = false;
        if (scannedDevices.size() == 0) {
            handlePairingError(PairError.NoDevicesDetected, null);
        } else {
            // Each side is the first matching entry in RSSI order. With two left buds seen at -50
            // and -70 dBm, the -50 one is chosen.
            ScannedDevice left = findByOrientation(HereBleDevice.DeviceOrientation.Left);
            ScannedDevice right = findByOrientation(HereBleDevice.DeviceOrientation.Right);
            if (left != null && right != null) {
                HereBleDevice newDevice = new HereBleDevice(left.device.getAddress(), right.device.getAddress());
                final String deviceId = newDevice.getId();
                // The check relies on HereBleDevice equals for the left and right address pair.
                if (appModel.getKnownDevices().contains(newDevice)) {
                    handlePairingError(PairError.DeviceAlreadyKnown, null);
                } else {
                    pendingDevice = newDevice;
                    Log.d(LOG_TAG, "Will connect to " + deviceId);
                    // Watchdog: 30 seconds after the connect request, a failure is reported unless
                    // a pause or new scan intervened, a failure was already reported, or the app
                    // model reports the device as still connecting.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (scanToken == token && !pairingFailed && !getAppModel().isDeviceConnecting(deviceId)) {
                                handlePairingError(PairError.UnknownConnectionError, null);
                            }
                        }
                    }, 30000);
                    mPairStatus.setText(R.string.pair_buds_status_pairing);
                    // The device is stored with the provider before connecting, and
                    // handlePairingError removes it again by id on failure.
                    deviceProvider.upsertKnownDevice(pendingDevice);
                    appModel.onStart();
                    appModel.connectToDevice(deviceId);
                }
            } else if (left == null && right == null) {
                Log.e(LOG_TAG, "This is weird. Detected buds, but could not identify whether left/right");
                handlePairingError(PairError.NoDevicesDetected, null);
            } else {
                // Exactly one side was found, so the reported error names the missing side.
                handlePairingError(left == null ? PairError.NoLeftDeviceDetected : PairError.NoRightDeviceDetected, null);
            }
        }
    }

    /**
     * Linear search in set order that returns the first entry whose device name maps to the
     * requested orientation, or null when none does, including when the set is empty.
     */
    ScannedDevice findByOrientation(HereBleDevice.DeviceOrientation deviceOrientation) {
        ScannedDevice res = null;
        Iterator<ScannedDevice> it = scannedDevices.iterator();
        while (it.hasNext()) {
            ScannedDevice sd = it.next();
            HereBleDevice.DeviceOrientation orientation = HereBleDevice.getHereDeviceOrientation(sd.device.getName());
            if (orientation == deviceOrientation) {
                res = sd;
                break;
            }
        }
        return res;
    }

    void handlePairingError(PairError reason, Object details) {
        Log.e(LOG_TAG, "Pairing failed. error=" + reason + ", details=" + details);
        // While the fragment is paused the error is only logged. Otherwise the attempt is marked
        // failed, the pending device is dropped from the provider, the failed status is shown, the
        // provider is stopped and the host is notified.
        if (resumed) {
            pairingFailed = true;
            if (pendingDevice != null) {
                deviceProvider.removeKnownDevice(pendingDevice.getId());
            }
            mPairStatus.setText(R.string.pair_buds_status_failed);
            deviceProvider.onStop();
            listener.onPairingFailed(reason, details);
        }
    }

    public static PairHereBleBudsFragment newInstance() {
        return new PairHereBleBudsFragment();
    }

    /**
     * Scan entry whose order comes from compareByRssiAndAddress, while equality and hashing use
     * only the Bluetooth device.
     */
    static class ScannedDevice implements Comparable {
        final BluetoothDevice device;
        final int rssi;

        @Override
        public int compareTo(@NonNull Object o) {
            return compareByRssiAndAddress((ScannedDevice) o);
        }

        ScannedDevice(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }

        @Override
        public int hashCode() {
            return device.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return device.equals(((ScannedDevice) obj).device);
        }

        @Override
        public String toString() {
            String name = device.getName();
            // Falls back to the address when the device reports no name.
            name = (name == null ? device.getAddress() : name) + ", " + rssi;
            return name;
        }

        public int compareByRssiAndAddress(@NonNull ScannedDevice other) {
            // A higher RSSI sorts first. Comparing a -40 entry with a -60 entry gives -60 - (-40)
            // = -20, so -40 comes first. Equal RSSI falls back to address order, so two different
            // devices with the same RSSI both stay in the TreeSet.
            return other.rssi != rssi ? other.rssi - rssi : device.getAddress().compareTo(other.device.getAddress());
        }
    }
}
