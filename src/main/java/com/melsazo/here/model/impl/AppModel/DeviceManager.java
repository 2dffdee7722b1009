/*
 * Decides which device the app talks to. It starts and stops scanning on the registered device
 * providers, connects to known devices that they report over the bus, and makes one connected
 * device active, preferring the most recently used provisioned id. Connected, Disconnected and
 * Usable events update the pending and connected collections and the active and usable references,
 * and each change to the usable device is posted as an ActiveDeviceChangedEvent on the UI thread.
 * loadPersisted must run before onStart or any activation, since both read the persisted
 * provisioned-id list. Per-device disconnect timestamps stop automatic rescans after a burst of
 * failures.
 */
package com.melsazo.here.model.impl.AppModel;

import android.os.Handler;
import android.os.Looper;

import bolts.Task;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.melsazo.here.Utils;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.impl.PersistableState;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IDeviceProvider;
import com.melsazo.here.model.interfaces.IPersistable;
import com.google.gson.annotations.Expose;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/*package*/ class DeviceManager implements IPersistable {
	private static final String TAG = DeviceManager.class.getSimpleName();
	private final Bus mBus;

	/**
	 * Off before the first scan and after onStop; detected devices are only connected in the two
	 * waiting states.
	 */
	enum State {
		WaitingForDeviceScanning,
		WaitingForDeviceIdle,
		Off
	}


	// length of time to scan for a device
	private static final int SCAN_TIME_DEFAULT = 60000;
	/**
	 * Used when rescanning for a device that has just dropped; onStart uses the default instead.
	 */
	private static final int SCAN_TIME_AFTER_DISCONNECT = 60000;

	/**
	 * Keyed by device id, holding System.nanoTime stamps of unexpected disconnects; at most three
	 * are kept per device, and the list is emptied once that device becomes usable.
	 */
	private Map<String, List<Long>> mDisconnTimestampsForDeviceMap = new HashMap<>();

	// when directed to connect to a device as a result of a "manual connect"
	// this is the amount of time before declaring the connection as a timeout
	private static final int SPECIFIC_DEVICE_MASK_TIMEOUT = 20000;

	/**
	 * 60 s in nanoseconds (60 × 10^9), compared against differences of System.nanoTime.
	 */
	private static final long TIME_PERIOD_NANOS = 60000000000l;
	/**
	 * Reaching this many disconnects inside the window blocks automatic rescans.
	 */
	private static final long MAX_FAILURES_IN_TIME_PERIOD = 3;

	/**
	 * Null until loadPersisted runs.
	 */
	private volatile DeviceManagerPersistableState mPersistableState;
	private volatile IDevice mActiveDevice;
	private volatile IDevice mUsableDevice;
	/**
	 * When non-null, only a detected device with this id is allowed to connect.
	 */
	private volatile String mSpecificDeviceOfInterest;

	private Set<IDevice> mPendingConnDevices = Collections.newSetFromMap(new ConcurrentHashMap<IDevice, Boolean>());
	private List<IDevice> mConnectedDevices = Collections.synchronizedList(new ArrayList<IDevice>());
	private Set<IDeviceProvider> mRegisteredProviders = Collections.newSetFromMap(new ConcurrentHashMap<IDeviceProvider, Boolean>());

	/**
	 * Every startScanning and onStop takes a new value, so a delayed task can tell whether its
	 * scan is still the latest.
	 */
	private AtomicInteger mScanId = new AtomicInteger();
	private volatile State mState = State.Off;
	/**
	 * False only while disconnectActiveDevice runs.
	 */
	private volatile boolean mShouldReconnectOnDisconnect = true;

	@Inject
	protected DeviceManager(Bus bus) {
		mBus = bus;
	}

	@Override
	public void persist() {
		Log.d(TAG, "Persisting DeviceManager state to archive.");
		mPersistableState.persistInBackground();
	}

	@Override
	public void loadPersisted() {
		Log.d(TAG, "Loading DeviceManager persisted archive");
		DeviceManagerPersistableState defaultState = new DeviceManagerPersistableState();

		DeviceManagerPersistableState state = (DeviceManagerPersistableState) defaultState.loadPersisted();
		mPersistableState = state != null ? state : defaultState;
	}

	/**
	 * Drops every pending and active connection, then scans for up to 20 s with the given id as
	 * the only device allowed to connect.
	 */
	synchronized protected void connectToSpecificDevice(final String deviceId) {

		mSpecificDeviceOfInterest = deviceId;

		disconnectPendingDevices();
		disconnectActiveDevice();

		Log.d(TAG, "Manual connect to device called " + deviceId);
		startScanning(SPECIFIC_DEVICE_MASK_TIMEOUT);

		final int scanId = mScanId.get();
		mShouldReconnectOnDisconnect = true;
		// Fires 100 ms after the 20 s scan timer, so scanning has already stopped. The device of
		// interest is released only if no newer scan began and the device isn't pending. The
		// timeout event is posted when the device is neither pending nor active.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (scanId == mScanId.get() && !isDeviceConnecting(mSpecificDeviceOfInterest)) {
					mSpecificDeviceOfInterest = null;
				}
				IDevice activeDevice = mActiveDevice;
				if (!isDeviceConnecting(deviceId) && (activeDevice == null || !activeDevice.getId().equals(deviceId))) {
					mBus.post(new IAppModel.ConnectToDeviceTimeoutEvent(deviceId));
				}
			}
		}, 100 + SPECIFIC_DEVICE_MASK_TIMEOUT);
	}

	/**
	 * Passing false removes the device from the pending set without recording a failure or
	 * rescanning, so its later Disconnected event finds it in neither collection and is only
	 * logged.
	 */
	synchronized protected void disconnectPendingDevices() {
		for (IDevice pendingDevice : mPendingConnDevices) {
			disconnectDevice(pendingDevice, false);
			pendingDevice.disconnect(null);
		}
		mPendingConnDevices.clear();
	}

	synchronized protected void disconnectActiveDevice() {
		// Held false for the whole disconnect, so no reconnect branch in disconnectDevice runs for
		// this device.
		mShouldReconnectOnDisconnect = false;

		if (mActiveDevice != null) {
			IDevice device = mActiveDevice;
			mActiveDevice.disconnect(null);
			// Forgetting the device of interest here keeps later scans from being limited to the
			// device just dropped.
			if (mSpecificDeviceOfInterest != null && mSpecificDeviceOfInterest.equals(mActiveDevice.getId())) {
				mSpecificDeviceOfInterest = null;
			}
			disconnectDevice(device, false);
		}

		mShouldReconnectOnDisconnect = true;
	}

	/*
	 !!! Note: This is not the same as "forgetting" about all previously found devices.
	 */
	synchronized protected void disconnectAllDevices() {
		// Both collections are emptied before the devices are told to disconnect, so their
		// Disconnected events find nothing to remove and neither record failures nor rescan.
		List<IDevice> devicesToDisconnect = new ArrayList<>();
		disconnectActiveDevice();
		devicesToDisconnect.addAll(mPendingConnDevices);
		devicesToDisconnect.addAll(mConnectedDevices);

		mPendingConnDevices.clear();
		mConnectedDevices.clear();

		for (IDevice device : devicesToDisconnect) {
			device.disconnect(null);
		}
	}

	/**
	 * Only the providers' lists are cleared; current connections stay as they are.
	 */
	synchronized protected void clearKnownDevices() {
		for (IDeviceProvider provider : mRegisteredProviders) {
			provider.clearKnownDevices();
		}
	}

	/**
	 * A pending device is only told to disconnect here; it leaves the pending set when its
	 * Disconnected event reaches disconnectDevice.
	 */
	synchronized protected void removeKnownDevice(String deviceId) {

		for (IDeviceProvider provider : mRegisteredProviders) {
			for (IDevice knownDevice : provider.getKnownDevices()) {
				if (knownDevice.getId().equals(deviceId)) {

					provider.removeKnownDevice(deviceId);

					if (mActiveDevice != null && mActiveDevice.getId().equals(deviceId)) {
						disconnectActiveDevice();
					} else if (isDeviceConnecting(deviceId)) {
						for (IDevice connecting : mPendingConnDevices) {
							if (connecting.getId().equals(deviceId)) {
								connecting.disconnect(null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Matches by id rather than by object, so a different instance with the same id counts.
	 */
	synchronized protected boolean isDeviceConnecting(String deviceId) {
		for (IDevice connecting : mPendingConnDevices) {
			if (connecting.getId().equals(deviceId)) {
				return true;
			}
		}
		return false;
	}

	@Subscribe
	public synchronized void onKnownDeviceDetectedEvent(final IDeviceProvider.KnownDeviceDetectedEvent event) {

		// Connects only when the provider is registered, the manager is not Off, the device is
		// neither pending nor connected, no device is active, and it matches any device of
		// interest.
		if (mRegisteredProviders.contains(event.mDeviceProvider)
				&& (mState == State.WaitingForDeviceIdle || mState == State.WaitingForDeviceScanning)
				&& !mPendingConnDevices.contains(event.mDevice)
				&& !mConnectedDevices.contains(event.mDevice)
				&& mActiveDevice == null &&
				(mSpecificDeviceOfInterest == null || mSpecificDeviceOfInterest.equals(event.mDevice.getId()))) {
			Log.d(TAG, "Known device detected! device=" + event.mDevice.getName());
			mPendingConnDevices.add(event.mDevice);

			// Scanning stops as soon as one candidate is chosen, and connect runs on a background
			// task instead of on the thread delivering the event.
			stopScanning();
			Utils.logIfFaulted(Task.callInBackground(new Callable<Void>() {
				@Override
				public Void call() {
					event.mDevice.connect(null);
					return null;
				}
			}));
		}
	}

	/**
	 * Runs only from Off and only with at least one provisioned id. For example, the scan starts
	 * at 0 s limited to the most recent id; at 30 s the limit is lifted if that id is not pending,
	 * and the 60 s scan timer then stops scanning.
	 */
	protected synchronized void onStart() {

		if (mState == State.Off &&
				mPersistableState.mProvisionedDeviceIds != null && mPersistableState.mProvisionedDeviceIds.size() > 0) {

			mSpecificDeviceOfInterest = mPersistableState.mProvisionedDeviceIds.get(0);

			startScanning(SCAN_TIME_DEFAULT);

			final int scanId = mScanId.get();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scanId == mScanId.get() && !isDeviceConnecting(mSpecificDeviceOfInterest)) {
						mSpecificDeviceOfInterest = null;
					}
				}
			}, 30000);
		}
	}

	protected synchronized void onStop() {
		if (mState != State.Off) {
			disconnectAllDevices();
			stopScanning();
			// A new id makes the pending scan timers stale, so none of them moves the state out of Off.
			mScanId.incrementAndGet();
			mState = State.Off;
		}
	}

	/**
	 * Returns a new list merged from all providers; a device listed by two providers appears
	 * twice.
	 */
	protected synchronized List<IDevice> getKnownDevices() {
		List<IDevice> knownDevices = new ArrayList<>();
		for (IDeviceProvider provider : mRegisteredProviders) {
			knownDevices.addAll(provider.getKnownDevices());
		}
		return knownDevices;
	}

	/**
	 * A provider added while the manager is running is started at once; adding the same provider
	 * again does nothing because add returns false.
	 */
	protected synchronized void registerDeviceProvider(IDeviceProvider provider) {
		if (mRegisteredProviders.add(provider) &&
				(mState == State.WaitingForDeviceScanning || mState == State.WaitingForDeviceIdle)) {
			provider.onStart();
		}
	}

	/**
	 * Only the timer of the latest scan stops scanning. For example, scan id 5 runs for 60 s; at
	 * 10 s a manual connect starts scan 6 for 20 s, which stops at 30 s, and scan 5's timer at 60
	 * s sees 6 and does nothing.
	 */
	private synchronized void startScanning(int timeMillis) {
		final int scanId = mScanId.incrementAndGet();
		mState = State.WaitingForDeviceScanning;
		Log.d(TAG, "startScanning " + timeMillis + "ms");

		if (mRegisteredProviders.size() == 0) {
			Log.w(TAG, "called start scan but there are no device providers registered");
		}

		for (IDeviceProvider provider : mRegisteredProviders) {
			provider.onStart();
		}

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mScanId.get() == scanId) {
					stopScanning();
				}
			}
		}, timeMillis);
	}

	/**
	 * Providers are stopped once per scan; a second call while already idle does nothing.
	 */
	private synchronized void stopScanning() {
		if (mState != State.WaitingForDeviceIdle) {
			Log.d(TAG, "stopScanning");

			mState = State.WaitingForDeviceIdle;

			for (IDeviceProvider provider : mRegisteredProviders) {
				provider.onStop();
			}
		}
	}

	/**
	 * Picks the first provisioned id, most recent first, that is connected, else the first
	 * connected device. For example, provisioned [B, A] with connected [A, C] picks A and reorders
	 * the list to [A, B]; with no provisioned ids and connected [C] it picks C and the list
	 * becomes [C].
	 */
	private synchronized void activateDeviceIfNeeded() {
		if (mActiveDevice == null) {
			IDevice nextDevice = null;

			synchronized (mPersistableState.getLock()) {
				for (String provisionedDeviceId : mPersistableState.mProvisionedDeviceIds) {

					for (IDevice deviceCandidate : mConnectedDevices) {
						if (deviceCandidate.getId().equals(provisionedDeviceId)) {
							nextDevice = deviceCandidate;
							break;
						}
					}
					// The list is most recent first, so the first match wins.
					if (nextDevice != null) {
						break;
					}
				}
			}

			if (nextDevice == null && mConnectedDevices.size() > 0) {
				nextDevice = mConnectedDevices.get(0);
			}

			if (nextDevice != null) {
				if (mSpecificDeviceOfInterest != null && mSpecificDeviceOfInterest.equals(nextDevice.getId())) {
					mSpecificDeviceOfInterest = null;
				}
				mActiveDevice = nextDevice;
				String deviceId = mActiveDevice.getId();

				synchronized (mPersistableState.getLock()) {
					mPersistableState.mProvisionedDeviceIds.remove(deviceId);
					mPersistableState.mProvisionedDeviceIds.add(0, deviceId);
				}

				persist();

				Log.d(TAG, "Bootstrapping device " + mActiveDevice.getName());

				stopScanning();
				// mUsableDevice is set only later, when this device reports Usable.
				mActiveDevice.initializeForUse(ContextProvider.getModelComponent().getAppModel().getDeviceConfig(), null);
			}
		}
	}

	/**
	 * Only devices this manager asked to connect are kept; any other device that reports Connected
	 * is disconnected, and activation runs on a background task.
	 */
	private synchronized void onDeviceConnected(IDevice device) {
		Log.d(TAG, "Device connected " + device.getName());
		if (mPendingConnDevices.remove(device)) {
			if (!mConnectedDevices.contains(device)) {
				mConnectedDevices.add(device);
			}

			Utils.logIfFaulted(Task.callInBackground(new Callable<Void>() {
				@Override
				public Void call() {
					activateDeviceIfNeeded();
					return null;
				}
			}));
		} else {
			device.disconnect(null);
		}
	}

	private synchronized void onDeviceDisconnected(IDevice device) {
		disconnectDevice(device, true);
	}

	/**
	 * Because of the short-circuit, a device removed from the connected list is not also looked up
	 * in the pending set.
	 */
	private synchronized void disconnectDevice(IDevice device, boolean recordTimestampAndTryToReconnect) {
		Log.d(TAG, "disconnectDevice " + device.getName());

		if (mConnectedDevices.remove(device) || mPendingConnDevices.remove(device)) {
			if (recordTimestampAndTryToReconnect) {
				recordDeviceDisconnectTimestamp(device);
			}

			if (mActiveDevice != null && device.getId().equals(mActiveDevice.getId())) {
				Log.i(TAG, "The active device disconnected");
				mUsableDevice = null;
				mActiveDevice = null;
				postActiveDeviceChangedEvent();

				// The current disconnect was just recorded, so it counts: the third disconnect
				// within 60 s blocks the rescan.
				if (recordTimestampAndTryToReconnect && mShouldReconnectOnDisconnect && shouldReconnectToDevice(device)) {
					Log.e(TAG, "scanning again because shouldReconOnDiscon = " + mShouldReconnectOnDisconnect);
					mSpecificDeviceOfInterest = device.getId();
					startScanning(SCAN_TIME_AFTER_DISCONNECT);
				}
			} else if (recordTimestampAndTryToReconnect && mShouldReconnectOnDisconnect &&
					mSpecificDeviceOfInterest != null && mSpecificDeviceOfInterest.equals(device.getId()) &&
					shouldReconnectToDevice(device)) {

				Log.e(TAG, "conn failed, trying again = " + mShouldReconnectOnDisconnect);
				mSpecificDeviceOfInterest = device.getId();
				startScanning(SCAN_TIME_AFTER_DISCONNECT);

			} else{
				Log.e(TAG, "mShouldReconnectOnDisconnect " + mShouldReconnectOnDisconnect);
				Log.e(TAG, "recordTimestampAndTryToReconnect " + recordTimestampAndTryToReconnect);
				Log.e(TAG, "mSpecificDeviceOfInterest " + mSpecificDeviceOfInterest);

				Log.e(TAG, "device disconnected and there is nothing to do");
			}

		} else {
			Log.d(TAG, "A device that was not connected nor connecting has disconnected. " + device.getName());

		}

	}

	/**
	 * Only the active device counts; its failure history is cleared once it is usable.
	 */
	private synchronized void onDeviceUsable(IDevice usableDevice) {
		Log.d(TAG, "Device is usable! " + usableDevice.getName());
		if (usableDevice == mActiveDevice) {
			clearDeviceDisconnectTimestamp(usableDevice);
			mUsableDevice = usableDevice;
			postActiveDeviceChangedEvent();
		}
	}

	protected IDevice getUsableOrDemoDevice() {
		return mUsableDevice == null ? DemoDevice.sDefaultDemoDevice : mUsableDevice;
	}

	/**
	 * Reads mUsableDevice now, so subscribers get the value at call time; after a disconnect this
	 * is null, unlike the producer, which substitutes the demo device.
	 */
	private void postActiveDeviceChangedEvent() {
		final IDevice usableDevice = mUsableDevice;

		Task.call(new Callable<Void>() {
			@Override
			public Void call() {
				mBus.post(new IAppModel.ActiveDeviceChangedEvent(usableDevice));
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);

	}

	/**
	 * Otto calls this when a subscriber registers, so it receives the current device at once and
	 * never a null.
	 */
	@Produce
	public IAppModel.ActiveDeviceChangedEvent produceDeviceActivityEvent() {
		return new IAppModel.ActiveDeviceChangedEvent(getUsableOrDemoDevice());
	}

	@Subscribe
	public void onDeviceStateEvent(DeviceEvents.DeviceStateEvent event) {
		switch (event.mStateEvent) {
			case Connected:
				onDeviceConnected(event.mDevice);
				break;
			case Disconnected:
				onDeviceDisconnected(event.mDevice);
				break;
			case Usable:
				onDeviceUsable(event.mDevice);
				break;
		}
	}

	/**
	 * Creates and stores an empty list on first use; callers change the returned list in place.
	 */
	synchronized List<Long> getDisconnectTimestampsForDevice(IDevice device) {
		List<Long> timestamps = mDisconnTimestampsForDeviceMap.get(device.getId());

		if (timestamps == null) {
			timestamps = new ArrayList<>();
			mDisconnTimestampsForDeviceMap.put(device.getId(), timestamps);
		}

		return timestamps;
	}

	synchronized void clearDeviceDisconnectTimestamp(IDevice device) {
		getDisconnectTimestampsForDevice(device).clear();
	}

	/**
	 * Keeps the newest three stamps: adding a fourth drops the oldest.
	 */
	synchronized void recordDeviceDisconnectTimestamp(IDevice device) {
		long now = System.nanoTime();

		List<Long> deviceTimestamps = getDisconnectTimestampsForDevice(device);
		deviceTimestamps.add(now);

		// This is necessary or else the list will grow to a ridiculous size
		if (deviceTimestamps.size() > MAX_FAILURES_IN_TIME_PERIOD) {
			deviceTimestamps.remove(0);
		}
	}

	/**
	 * Counts stamps within the last 60 s, newest first. For example, stamps 70 s, 40 s and 5 s ago
	 * give 2 and return true, while 50 s, 20 s and 1 s ago reach 3 and return false.
	 */
	synchronized boolean shouldReconnectToDevice(IDevice device) {
		long now = System.nanoTime();

		List<Long> deviceTimestamps = getDisconnectTimestampsForDevice(device);

		// it is possible and probably okay if there are more than N number
		// of disconnects, as long as there wasn't a burst of failures

		int burstFailures = 0;

		for (int i = deviceTimestamps.size() - 1; i >= 0; i--) {
			if (now - deviceTimestamps.get(i) <= TIME_PERIOD_NANOS) {
				burstFailures++;
			}

			// too many failures within the time period
			if (burstFailures >= MAX_FAILURES_IN_TIME_PERIOD) {
				Log.w(TAG, "Too many failures, device should fail");
				return false;
			}
		}


		Log.w(TAG, "Device has failed " + burstFailures + " times in last " + SCAN_TIME_DEFAULT + " millis");
		return true;
	}

	static class DeviceManagerPersistableState extends PersistableState {
		/**
		 * Ordered most recent first; activateDeviceIfNeeded moves the chosen id to index 0.
		 */
		@Expose private List<String> mProvisionedDeviceIds = new ArrayList<>();

		@Override
		protected String getPersistedArchivePath() {
			return this.getClass().getCanonicalName();
		}
	}
}
