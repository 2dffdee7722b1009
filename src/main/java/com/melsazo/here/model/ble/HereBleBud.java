/*
 * Drives one Bluetooth LE peripheral through a Bolts Task pipeline: onStart connects GATT, bonds
 * if needed, then discovers services, and onStop tears the connection down. Public calls and every
 * GATT and bond-state callback are re-posted onto the main-thread executor, so the mutable fields
 * are read and written from that one thread. Each asynchronous step has a TaskCompletionSource
 * field that the matching callback completes; only one read and one write may be in flight at a
 * time, and descriptor writes share the write source with characteristic writes. A disconnect goes
 * through onFatalError, which either fails a pending start or notifies the delegate and stops.
 * Framework methods that take a transport argument, or that bond and refresh, are called by
 * reflection through invoke.
 */
package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.melsazo.here.Utils;
import com.melsazo.here.model.impl.ServiceImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

/**
 * Internal class for the core HereBud BLE operations
 */
public class HereBleBud {
    //
    // Defines
    //

    private final static String TAG = HereBleBud.class.getSimpleName();
    private final static String THREAD_NAME = HereBleBud.class.getSimpleName() + "_thread";

    /**
     * Bolts' UI thread executor runs continuations on the main looper. Every continuation in this
     * class is scheduled on it, including those after Task.delay timers, and assertIsCorrectThread
     * checks for that looper.
     */
    protected final static Executor sExecutor = Task.UI_THREAD_EXECUTOR;

    /**
     * 100 * 1 * 1000 = 100000 milliseconds, i.e. 100 seconds. Only writeDescriptor arms a timer
     * with it.
     */
    private static final int WRITE_TIMEOUT = 100 * 1 * 1000;

    //
    // Structs
    //

    static public class HereBleBudStateException extends RuntimeException {
        /**
         * Used as the error of the returned task when onStart is called while already started, or
         * onStop while not started.
         */
        public HereBleBudStateException(String errorMessage) {
            super(errorMessage);
        }
    }

    /**
     * Callbacks to the owner. Every call site invokes them on the main executor inside try/catch,
     * so a throwing delegate is logged and never keeps a read or write task from completing.
     */
    interface HereBleBudDelegate {
        void onCharacteristicRead(final HereBleBud bud, final byte[] buffer, OperationType type);

        void onWriteFailed(final HereBleBud bud, final UUID characteristicUuid, int status);

        void onBudDisconnectedAfterStarting(final HereBleBud bud);
    }

    //
    // Variables
    //

    private final Context mContext;
    /**
     * Resolved once from the address in the constructor; bond broadcasts are matched against it
     * with equals, and bonding state is read from it.
     */
    private final BluetoothDevice mBluetoothDevice;

    private final HereBleBudDelegate mDelegate;

    private BleManager mBleManager;
    /**
     * Replaced on each connect; it is null until the first getConnectGattTask, so discoverServices
     * and the read and write methods require a completed connect step.
     */
    private BluetoothGatt mGatt;
    private StaleableGattCallback mGattCallback;
    /**
     * Null until onServicesDiscoveredEx reports success; getGattCharacteristic and isInOtaMode
     * iterate it, so they need service discovery to have finished first.
     */
    private List<BluetoothGattService> mGattServices;

    /**
     * Each source is created fresh when its step begins and completed by the matching GATT or bond
     * callback; tryCancelAllTasks cancels whichever of these are still open.
     */
    private TaskCompletionSource<Void> mConnectGattTask;
    private TaskCompletionSource<Void> mDiscoverServicesTask;
    private TaskCompletionSource<Void> mReadTask;
    private TaskCompletionSource<Void> mWriteTask;
    private TaskCompletionSource<Void> mBondTask;

    /**
     * The chain built by onStart. While it is not completed, repeated onStart calls get it back,
     * and onFatalError writes into mStartTaskFailure instead of notifying the delegate.
     */
    private Task<Void> mStartTask;
    private RuntimeException mStartTaskFailure;

    private Task<Void> mStopTask;
    private BroadcastReceiver mBondStateReceiver;

    /**
     * Set to true as the first step of the start chain and back to false only at the end of
     * onStop, so it gates onStart against double starts and onStop against stopping an idle bud.
     */
    private volatile boolean mStarted;

    /**
     * Maps a characteristic UUID to the OperationType passed to the delegate with its value.
     * readCharacteristic and enableNotification fill it; change notifications for unmapped UUIDs
     * are dropped.
     */
    private Map<UUID, OperationType> mAttrUuidToOperationType = new HashMap<>();
    //
    // Constructor
    //

    protected HereBleBud(String address, HereBleBudDelegate delegate) {
        mDelegate = delegate;
        mContext = ContextProvider.get();

        // Initialize local members
        mBleManager = ContextProvider.getModelComponent().getBleManager();
        // Only looks up the device object; no connection is made until onStart.
        mBluetoothDevice = mBleManager.getRemoteDevice(address);
    }

    //
    // onStart/onStop
    //

    /**
     * Does the following...
     * 1) connects to the bluetooth device specified when calling this class' constructor
     * 2) once connected, creates a bond if needed
     * 3) attempts to discover services
     *
     * This function can be called multiple times. After the first call, it will return the
     * same pending Task. After the Task completes, the onStart handler will then return new Tasks.
     *
     * @return Task<Void>
     */
    public Task<Void> onStart() {
        // baseExecutorTask plus sExecutor moves the state checks onto the main thread, so the
        // pending-task and mStarted checks cannot race with the chain that updates them.
        return isolateTask( baseExecutorTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                Task<Void> result;

                // Has a pending task?
                if (mStartTask != null && !mStartTask.isCompleted()) {
                    // A start is already pending, return it
                    Log.i(TAG, "onStart called, returning pending task. " + dName(mBluetoothDevice));
                    // Callers get the same underlying start chain, but isolateTask still wraps it,
                    // so each caller receives its own task object carrying the same outcome.
                    result = mStartTask;
                }
                else if (mStarted) {
                    // Starting again before a stop is illegal
                    Log.i(TAG, "onStart called, but bud has already been started. must call onStop first" + dName(mBluetoothDevice));
                    result = Task.forError(new HereBleBudStateException("Already started. Must call onStop first"));
                }
                else {
                    Log.i(TAG, "onStart sequence queued. " + dName(mBluetoothDevice));

                    // Clearing this stops a failure recorded during an earlier attempt from
                    // aborting this one at its first checkStartTaskFailure.
                    mStartTaskFailure = null; // reset failure state

                    mStartTask = Task.call(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Set inside the chain rather than before it, so it happens on the
                            // main executor as the first step; from here on onStop will accept a
                            // call even while later steps are pending.
                            mStarted = true;
                            return null;
                        }
                    }, sExecutor)
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            // Each step waits on a timer (50 ms here, 500 ms before bonding and
                            // before discovery) and then resumes on sExecutor; onSuccessTask skips
                            // the remaining steps once any step faults or is cancelled.
                            return Task.delay(50)
                            .continueWithTask(new Continuation<Void, Task<Void>>() {
                                @Override
                                public Task<Void> then(Task<Void> task) throws Exception {
                                    // Checked before every step, so a disconnect recorded by
                                    // onFatalError during a delay turns into a thrown error and
                                    // the chain ends faulted with that error.
                                    checkStartTaskFailure();
                                    return getConnectGattTask();
                                }
                            }, sExecutor);
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return Task.delay(500)
                            .continueWithTask(new Continuation<Void, Task<Void>>() {
                                @Override
                                public Task<Void> then(Task<Void> task) throws Exception {
                                    checkStartTaskFailure();
                                    return createBond();
                                }
                            }, sExecutor);
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return Task.delay(500)
                            .continueWithTask(new Continuation<Void, Task<Void>>() {
                                @Override
                                public Task<Void> then(Task<Void> task) throws Exception {
                                    checkStartTaskFailure();
                                    return discoverServices();
                                }
                            }, sExecutor);
                        }
                    })
                    .continueWithTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            Task<Void> rc;

                            // Rewraps the final state so callers see the same fault, cancellation
                            // or success. mStarted is not reset here, so after a faulted or
                            // cancelled start onStop must run before onStart will build a new
                            // chain.
                            if (task.isFaulted()) {
                                Log.e(TAG, "onStart ended in faulted state. " + dName(mBluetoothDevice), task.getError());
                                rc = Task.forError(task.getError());
                            }
                            else if (task.isCancelled()) {
                                Log.w(TAG, "onStart ended in cancelled state. " + dName(mBluetoothDevice));
                                rc = Task.cancelled();
                            }
                            else {
                                Log.i(TAG, "onStart ended in normal state. " + dName(mBluetoothDevice));
                                rc = Task.forResult(null);
                            }

                            return rc;
                        }
                    }, sExecutor);

                    result = mStartTask;
                }

                return result;
            }
        }, sExecutor) );
    }

    /**
     * Stop
     *
     * Calling stop unregisters receivers, cleans up the GATT connection and cancels pending tasks.
     * If called without a previous call to onStart it will return an error
     *
     * If you stop, you must call start to reuse the HereBud object
     *
     * stop can be called multiple times, while a stop is pending it will return the previous stop task
     *
     * @return Task<Void>
     */
    public Task<Void> onStop() {
        return isolateTask(baseExecutorTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                Task<Void> result;

                // Do we already have a stop task pending?
                if (mStopTask != null && !mStopTask.isCompleted()) {
                    Log.i(TAG, "onStop called, returning pending task. " + dName(mBluetoothDevice));
                    result = mStopTask;
                }
                // Are we not started?
                else if (!mStarted) {
                    Log.i(TAG, "onStop called, but bud has already been stopped. must call onStart first. " + dName(mBluetoothDevice));
                    result = Task.forError(new HereBleBudStateException("Already stopped. Must call onStart first"));
                }
                else {
                    // Fire a stopping
                    Log.i(TAG, "onStop sequence queued. " + dName(mBluetoothDevice));

                    // Waits 150 ms before tearing down, then does the teardown on the main
                    // executor.
                    mStopTask = Task.delay(150)
                    .continueWithTask( new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return Task.call(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                     // Order: the GATT is disconnected and closed first, then
                                     // every open source is cancelled, so a start that is still
                                     // waiting on a step ends cancelled; the bond receiver is
                                     // unregistered last.
                                     cleanUpGattIfNeeded();

                                     tryCancelAllTasks();

                                     if (mBondStateReceiver != null) {
                                         mContext.unregisterReceiver(mBondStateReceiver);
                                         mBondStateReceiver = null;
                                     }

                                     return null;
                                }
                            }, sExecutor)
                            .continueWithTask(new Continuation<Void, Task<Void>>() {
                                @Override
                                public Task<Void> then(Task<Void> task) throws Exception {
                                    // Runs whatever the teardown's outcome, so even a faulted
                                    // cleanup leaves the bud stopped and startable again.
                                    mStarted = false;
                                    
                                    Task<Void> rc; 

                                    if (task.isFaulted()) {
                                        Log.e(TAG, "onStop ended in faulted state." + dName(mBluetoothDevice), task.getError());
                                        rc = Task.forError(task.getError());
                                    }
                                    else if (task.isCancelled()) {
                                        Log.w(TAG, "onStop ended in cancelled state." + dName(mBluetoothDevice), task.getError());
                                        rc = Task.cancelled();
                                    }
                                    else {
                                        Log.i(TAG, "onStop ended in normal state." + dName(mBluetoothDevice), task.getError());
                                        rc = Task.forResult(null);
                                    }
                                    
                                    return rc;
                                }
                            }, sExecutor);
                        }
                    }, sExecutor);

                    result = mStopTask;
                }

                return result;
            }
        }, sExecutor) );
    }

    /**
     * checkStartTaskFailure
     *
     * While the start task is pending, a fatal error recorded from another task context
     * is rethrown here so that the start sequence fails with it.
     */
    private void checkStartTaskFailure() {
        // Throwing here, inside a start-chain continuation, faults that continuation's task; Bolts
        // carries the error to the final handler of onStart.
        if (mStartTaskFailure != null) {
            Log.e(TAG, "start stask failed");
            throw mStartTaskFailure;
        }
    }

    //
    // Private Helper Functions
    //

    private Task<Void> baseExecutorTask() {
        // An already-completed task used only as a starting point: chaining onto it with sExecutor
        // runs the continuation body on the main thread.
        return Task.forResult(null);
    }

    private <T> Task<T> isolateTask(Task<T> task) {
        // Copies the inner task's cancelled, faulted or result state into a new task completed on
        // the UI executor. Callers therefore get a distinct task object instead of an internal
        // field such as mStartTask.
        return task.continueWithTask(new Continuation<T, Task<T>>() {
            @Override
            public Task<T> then(Task<T> task) throws Exception {
                Task<T> result;

                if (task.isCancelled()) {
                    result = Task.cancelled();
                }
                else if (task.isFaulted()) {
                    result = Task.forError(task.getError());
                }
                else {
                    result = Task.forResult(task.getResult());
                }

                return result;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<Void> getConnectGattTask() {
        Log.i(TAG, "getConnectGattTask for device=" + dName(mBluetoothDevice));

        // Drops any previous connection and stales its callback before the new one is installed,
        // so at most one GATT object is held at a time.
        cleanUpGattIfNeeded();

        // Completed by onConnectionStateChangeEx: a result on STATE_CONNECTED, an error on any
        // other state.
        mConnectGattTask = new TaskCompletionSource<>();

        mGattCallback = createGattCallback();

        final int connectedDeviceCount = mBleManager.getConnectedDevices().size();
        Log.i(TAG, "Currently connected to " + connectedDeviceCount + " devices");

        // Uses the four-argument connectGatt with autoConnect true and TRANSPORT_LE. invoke logs
        // and returns null if the lookup or call fails, in which case mGatt is null afterwards.
        mGatt = connectGattReflection( mBluetoothDevice, mContext, true, mGattCallback );

        return mConnectGattTask.getTask();
    }

    private BluetoothGatt connectGattReflection(BluetoothDevice device, Context context, boolean autoConnect, BluetoothGattCallback callback) {
        return (BluetoothGatt) invoke( device,
                "connectGatt",
                Pair.create( Context.class, context ),
                Pair.create( boolean.class, autoConnect ),
                Pair.create( BluetoothGattCallback.class, callback ),
                Pair.create( int.class, BluetoothDevice.TRANSPORT_LE ) );
    }

    private void cleanUpGattIfNeeded() {
        if (mGatt != null) {
            // GATT methods are called from the main thread; the check only logs when this is not
            // the case.
            assertIsCorrectThread();

            mGatt.disconnect();
            mGatt.close();
        }

        if (mGattCallback != null) {
            // Marks the old callback stale before dropping the reference, so the next
            // getConnectGattTask installs a new callback object.
            mGattCallback.markAsStale();
            mGattCallback = null;
        }
    }

    protected void refreshDeviceCache(BluetoothGatt gatt) {
        // Calls the framework's refresh method on the GATT through invoke; its return value is
        // ignored and failures are only logged.
        invoke( gatt, "refresh" );
    }

    protected Task<Void> discoverServices() {
        Log.i(TAG, "discoverServices");

        // Completed by onServicesDiscoveredEx, or failed right away below when the request is
        // refused.
        mDiscoverServicesTask = new TaskCompletionSource<>();

        assertIsCorrectThread();
        // A false return means the request was not started, so no callback will arrive; the source
        // is failed here to keep the start chain from waiting forever.
        if (!mGatt.discoverServices()) {
            mDiscoverServicesTask.trySetError(new RuntimeException("unable to start discoverServices() for " + dName(mBluetoothDevice)));
        }

        return mDiscoverServicesTask.getTask();
    }

    public void unbondDevice() {
        BluetoothDevice device = mBluetoothDevice;
        final int bondState = device.getBondState();

        Log.i(TAG, "Unbonding device " + device.toString());
        // Bonding in progress is cancelled and an existing bond is removed, both by reflection
        // over public methods via getMethod. For BOND_NONE nothing is done. Any exception is
        // logged and swallowed, so callers get no indication of failure.
        if (bondState == BluetoothDevice.BOND_BONDING) {
            // Cancel the bonding process in progress
            try {
                Method m = device.getClass().getMethod("cancelBondProcess", (Class[])null);
                Object res = m.invoke(device, (Object[]) null);

                if (res instanceof Boolean) {
                    Log.i(TAG, "cancelBondProcess returned " + res + " for " + device.getAddress());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else if (bondState == BluetoothDevice.BOND_BONDED) {
            // Remove fully bonded device
            try {
                Method  m = device.getClass().getMethod("removeBond", (Class[])null);
                Object res = m.invoke(device, (Object[]) null);

                if (res instanceof Boolean) {
                    Log.i(TAG, "removedBond returned " + res + " for " + device.getAddress());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    protected Task<Void> createBond() {
        Log.i(TAG, "createBond");

        mBondTask = new TaskCompletionSource<>();

        // The receiver is created once per instance and reused by later createBond calls; onStop
        // unregisters it and clears the field.
        if (mBondStateReceiver == null) {
            mBondStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Broadcasts arrive on the receiver's thread; the work is re-posted to
                    // sExecutor so it reads mBondTask and mWriteTask on the main thread like every
                    // other callback.
                    isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            final BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // Bond broadcasts are system-wide; only events for this instance's
                            // device are handled.
                            if (remoteDevice.equals(mBluetoothDevice)) {
                                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                                final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

                                if (bondState != previousBondState) {                            // skip intents where the bond state did not change
                                    assertIsCorrectThread();
                                    Log.i(TAG, "bond state changed from " + previousBondState + " to " + bondState + " for device=" + dName(mBluetoothDevice));

                                    // A completed bond resolves the bond step and cancels any
                                    // write that was waiting.
                                    if (bondState == BluetoothDevice.BOND_BONDED) {
                                        mBondTask.trySetResult(null);

                                        if (mWriteTask != null) {
                                            mWriteTask.trySetCancelled();
                                        }
                                    }
                                    else {
                                        // For example, previous BOND_BONDED and new BOND_NONE
                                        // fails both sources; if mBondTask already succeeded,
                                        // trySetError leaves it unchanged and only the pending
                                        // write fails. A change such as BOND_NONE to BOND_BONDING
                                        // matches neither test, so nothing completes.
                                        final RuntimeException error = new RuntimeException("device was un-bonded");
                                        if (previousBondState == BluetoothDevice.BOND_BONDING && bondState == BluetoothDevice.BOND_NONE) {
                                            mBondTask.trySetError(error);
                                            if (mWriteTask != null) {
                                                mWriteTask.trySetError(error);
                                            }
                                        }

                                        if (previousBondState == BluetoothDevice.BOND_BONDED) {
                                            mBondTask.trySetError(error);
                                            if (mWriteTask != null) {
                                                mWriteTask.trySetError(error);
                                            }
                                        }
                                    }
                                }
                            }

                            return null;
                        }
                    }, sExecutor));
                }
            };
        }

        // Registers on every call so bond changes are seen before createBond is requested below.
        mContext.registerReceiver(mBondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        final int bondState = mBluetoothDevice.getBondState();

        assertIsCorrectThread();
        Log.i(TAG, "deviceType is " + mBluetoothDevice.getType());

        // Only an unbonded device gets a createBond request; the source then completes from the
        // receiver when the bond state changes.
        if (bondState == BluetoothDevice.BOND_NONE) {
            if (!createBondReflection()) {
                mBondTask.trySetError(new Exception("createBond instantly failed for device " + dName(mBluetoothDevice)));
            }
            else {
                Log.i(TAG, "createBond returned true for device=" + dName(mBluetoothDevice));
            }
        }
        else {
            // BOND_BONDING or BOND_BONDED resolves the step at once, so the start chain moves on
            // to discovery without waiting for a broadcast.
            Log.i(TAG, "not calling createBond on " + dName(mBluetoothDevice) + " because BONDED_STATE=" + bondState);
            mBondTask.trySetResult(null);
        }


        return mBondTask.getTask();
    }

    private boolean createBondReflection() {
        Boolean rc = (Boolean) invoke( mBluetoothDevice,
                "createBond",
                Pair.create( int.class, BluetoothDevice.TRANSPORT_LE ) );

        // invoke returns null when reflection fails, which is treated the same as a false return.
        return (rc != null && rc);
    }

    /**
     * Each Pair holds a parameter type and its value, in call order. For example, invoke(gatt,
     * "refresh") takes the no-parameter branch and looks up refresh() on the gatt's runtime class.
     */
    private static Object invoke (Object target, String methodName, Pair<Class, Object> ... params) {
        Object rc = null;

        try {
            final boolean hasParams = (params != null && params.length != 0);
            Method method;

            Object[] paramValues = null;

            if (hasParams) {
                Class[] classes = new Class[params.length];
                paramValues = new Object[params.length];

                for (int idx=0; idx<params.length; ++idx) {
                    final Pair<Class, Object> item = params[idx];

                    classes[idx] = item.first;
                    paramValues[idx] = item.second;
                }

                // getDeclaredMethod searches only the runtime class of target, not its
                // superclasses, so the method must be declared on that exact class.
                method = target.getClass().getDeclaredMethod( methodName, classes );
            }
            else {
                method = target.getClass().getDeclaredMethod( methodName );
            }

            // Allows calling non-public methods; the lookup and call exceptions listed below are
            // logged, while any other exception propagates to the caller.
            method.setAccessible(true);

            try {
                if (hasParams) {
                    rc = method.invoke( target, paramValues );
                }
                else {
                    rc = method.invoke( target );
                }
            }
            catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException err) {
                Log.e(TAG, "invoke " + methodName, err);
            }
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, "invoke " + methodName, e);
        }

        // Null means either that the lookup or call failed or that the method returns void or
        // null; callers cannot tell these apart.
        return rc;
    }

    private StaleableGattCallback createGattCallback() {
        // Every override posts its work to sExecutor. The framework delivers these on a binder
        // thread, and the posted work reads and completes the shared sources on the main thread.
        return new StaleableGattCallback() {
            @Override
            public void onConnectionStateChangeEx(final BluetoothGatt gatt, final int status, final int newState) {
                isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        assertIsCorrectThread();

                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            Log.i(TAG, "GATT connected, device=" + dName(gatt.getDevice()) + ", status=" + status);
                            // Resolving here lets the start chain move on to bonding. A later
                            // reconnect event calls trySetResult on an already completed source,
                            // which has no effect.
                            mConnectGattTask.trySetResult(null);
                        }
                        else {
                            Log.w(TAG, "GATT disconnected, device=" + dName(gatt.getDevice()) + ", status=" + status);

                            // For status 133 the bond is removed before cleanup.
                            if (status == 133) {
                                unbondDevice();
                            }

                            final RuntimeException err = new RuntimeException("GATT was disconnected");
                            // Cleanup comes first so the old GATT is closed before onFatalError
                            // runs. The connect source fails only if it is still open, so a
                            // disconnect after a successful connect goes to onFatalError alone.
                            cleanUpGattIfNeeded();
                            mConnectGattTask.trySetError( err );
                            onFatalError( err );
                        }

                        return null;
                    }
                }, sExecutor));
            }

            @Override
            public void onServicesDiscoveredEx(final BluetoothGatt gatt, final int status) {
                isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        assertIsCorrectThread();

                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // The list is kept for later lookups by getGattCharacteristic and
                            // isInOtaMode.
                            mGattServices = gatt.getServices();
                            Log.i(TAG, "Services discovered successfully, device=" + dName(mBluetoothDevice) + ", serv count:" + mGattServices.size());
                            for (BluetoothGattService s : mGattServices) {
                                Log.i(TAG, "Service :" + s.getUuid());
                            }
                            mDiscoverServicesTask.trySetResult( null );
                        }
                        else {
                            Log.i(TAG, "Service discovery failed, device=" + dName(mBluetoothDevice));
                            mDiscoverServicesTask.trySetError( new Exception("Service discovery failed") );
                        }

                        return null;
                    }
                }, sExecutor));
            }

            @Override
            public void onCharacteristicReadEx(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        assertIsCorrectThread();

                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            Log.i(TAG, "Characteristic read successful, charact=" + characteristic.getUuid() + " device=" + dName(mBluetoothDevice));
                            Log.v(TAG, "Read string value: "  + characteristic.getStringValue(0));
                            // The op was recorded by readCharacteristic or enableNotification; it
                            // can be null if neither mapped this UUID, and it is passed on as is.
                            OperationType op = mAttrUuidToOperationType.get(characteristic.getUuid());
                            try {
                                mDelegate.onCharacteristicRead(HereBleBud.this, characteristic.getValue(), op);
                            }
                            catch (Exception err) {
                                Log.e(TAG, "error in delegate onCharacteristicRead", err);
                            }

                            // Resolved after the delegate call, so the delegate has seen the value
                            // by the time the read task completes.
                            mReadTask.trySetResult(null);
                        }
                        else {
                            Log.w(TAG, "Characteristic read failed, status=" + status + " charact=" + characteristic.getUuid() + " device=" + dName(mBluetoothDevice));
                            mReadTask.trySetError( new Exception("Characteristic read failed") );
                        }

                        return null;
                    }
                }, sExecutor));
            }

            @Override
            public void onCharacteristicWriteEx(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
                isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        assertIsCorrectThread();

                        // Completes the single in-flight write; onDescriptorWriteEx completes the
                        // same source.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            Log.i(TAG, "Characteristic write successful, charact=" + characteristic.getUuid() + " device=" + dName(mBluetoothDevice) + " status=" + status);
                            mWriteTask.trySetResult( null );
                        }
                        else {
                            Log.e(TAG, "Characteristic write failed, charact=" + characteristic.getUuid() + " device=" + dName(mBluetoothDevice) + " status=" + status);
                            try {
                                // The delegate is told before the write task fails, so it can
                                // react before the caller's continuation runs.
                                mDelegate.onWriteFailed(HereBleBud.this, characteristic.getUuid(), status);
                            }
                            catch (Exception err) {
                                Log.e(TAG, "error in delegate onCharacteristicWriteEx", err);
                            }

                            mWriteTask.trySetError( new Exception("Characteristic write failed, status=" + status) );
                        }

                        return null;
                    }
                }, sExecutor));
            }

            @Override
            public void onCharacteristicChangedEx(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // No thread assertion here; only UUIDs present in the map are forwarded,
                        // and those reuse the delegate's read callback.
                        OperationType op = mAttrUuidToOperationType.get(characteristic.getUuid());
                        Log.i(TAG, "Characteristic changed, op = " + op + ", charact=" + characteristic.getUuid() + " device=" + dName(mBluetoothDevice));
                        if (op != null) {
                            try {
                                mDelegate.onCharacteristicRead(HereBleBud.this, characteristic.getValue(), op);
                            } catch (Exception err) {
                                Log.e(TAG, "error in delegate onCharacteristicRead (called from onCharacteristicChangedEx)", err);
                            }
                        }

                        return null;
                    }
                }, sExecutor));
            }

            @Override
            public void onDescriptorWriteEx(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
                isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        assertIsCorrectThread();

                        // A descriptor write uses the same gate as characteristic writes, so the
                        // two can never overlap.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            Log.i(TAG, "Descriptor write successful, descriptor=" + descriptor.getUuid() + " device=" + dName(mBluetoothDevice));
                            mWriteTask.trySetResult( null ); // reuse write task for "descriptors are like characteristics"
                        }
                        else {
                            Log.i(TAG, "Descriptor write failed, charact=" + descriptor.getUuid() + " device=" + dName(mBluetoothDevice));
                            mWriteTask.trySetError( new Exception("Descriptor write failed, status=" + status) ); // reuse write task for "descriptors are like characteristics"
                        }

                        return null;
                    }
                }, sExecutor));
            }
        };
    }

    private void tryCancelAllTasks() {
        Log.i(TAG, "Cancelling all tasks");

        // trySetCancelled has no effect on a completed source, so finished steps keep their
        // results and only open ones become cancelled.
        if (mConnectGattTask != null) mConnectGattTask.trySetCancelled();
        if (mBondTask != null) mBondTask.trySetCancelled();
        if (mDiscoverServicesTask != null) mDiscoverServicesTask.trySetCancelled();
        if (mReadTask != null) mReadTask.trySetCancelled();
        if (mWriteTask != null) mWriteTask.trySetCancelled();
    }

    private void onFatalError(final RuntimeException err) {
        Log.e(TAG, "onFatalError");

        // If a startTask is pending, record the failure so it knows what went wrong
        // and can return an isolated error
        if (mStartTask != null && !mStartTask.isCompleted()) {
            // Only a start still in progress records the failure; checkStartTaskFailure rethrows
            // it at the next step.
            Log.i(TAG, "Setting start task failure");
            mStartTaskFailure = err;
        }

        // A step awaiting one of these sources ends cancelled, so the start chain ends cancelled;
        // a chain sitting in a delay instead ends faulted with err at its next check.
        tryCancelAllTasks();

        // If we had started successfully, notify the delegate and stop

        if (mStartTask != null && mStartTask.isCompleted() && !mStartTask.isFaulted() && !mStartTask.isCancelled()) {
            // Reached only when the start finished normally, so a failure during start never
            // triggers this callback.
            Log.i(TAG, "Calling onBudDisconnectedAfterStarting");
            try {
                mDelegate.onBudDisconnectedAfterStarting( this );
            } catch (Exception e) {
                Log.e(TAG, "Error in delegate onBudDisconnectedAfterStarting", e);
            }

            // Tears the connection down after a disconnect; its returned task is not awaited.
            onStop();
        }
    }

    private BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUuid, UUID charUuid) {
        BluetoothGattService gattService = null;
        // Linear scan for the first service with a matching UUID. The method throws if
        // mGattServices is missing the service or characteristic, which faults the calling task.
        for (BluetoothGattService service : mGattServices) {
            if (service.getUuid().equals(serviceUuid)) {
                gattService = service;
                break;
            }
        }

        if (gattService == null) {
            throw new RuntimeException("Could not find service " + serviceUuid + " in bud " + dName(mBluetoothDevice));
        }

        final BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic( charUuid );
        if (gattCharacteristic == null) {
            throw new RuntimeException("Could not find characteristic id " + charUuid + " in serviceId " + serviceUuid + " in bud " + dName(mBluetoothDevice));
        }

        return gattCharacteristic;
    }

    public boolean isInOtaMode() {
        UUID otaId = null;
        // The last supported service whose type equals otaPrimaryService, ignoring case, wins.
        // With no such entry otaId stays null, no UUID equals null, and the result is false.
        for (ServiceImpl service : ContextProvider.getModelComponent().getAppModel().getSupportedOtaServices()) {
            otaId = service.getType().equalsIgnoreCase("otaPrimaryService") ? service.getUuid() : otaId;
        }
        boolean inOtaMode = false;
        // Checks the discovered services, so service discovery must have succeeded first.
        for (BluetoothGattService service : mGattServices) {
          if (service.getUuid().equals(otaId)) inOtaMode = true;
        }
        return inOtaMode;
    }

    public Task<Void> writeCharacteristic(final @NonNull UUID serviceId, final @NonNull UUID charId, final byte[] data) {
        return isolateTask(baseExecutorTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                Task<Void> result;
                assertIsCorrectThread();

                // One write at a time: a new write starts only when no source exists or the
                // previous one is completed, whether by success, error or cancellation. Otherwise
                // the caller gets a "a write is pending" error.
                if (mWriteTask == null || mWriteTask.getTask().isCompleted()) {
                    BluetoothGattCharacteristic characteristic = getGattCharacteristic(serviceId, charId);

                    // The value is set on the shared characteristic object before the request,
                    // because writeCharacteristic sends the value it holds.
                    characteristic.setValue( data );
                    mWriteTask = new TaskCompletionSource<>();

                    // A refused request fails this write's source, so the next write is not blocked.
                    if (!mGatt.writeCharacteristic( characteristic )) {
                        // No timeout is armed for characteristic writes; the source completes from
                        // onCharacteristicWriteEx, a bond change or tryCancelAllTasks.
                        mWriteTask.setError(new RuntimeException("writeCharacteristic immediately failed (returned false) for " + dName(mGatt.getDevice()) ));
                    }
                    else {
                        Log.v(TAG, "writing characteristic " + charId + ", " + dName(mBluetoothDevice));
                    }

                    result = mWriteTask.getTask();
                }
                else {
                    result = Task.forError( new Exception("a write is pending") );
                }

                return result;
            }
        }, sExecutor));
    }

    public Task<Void> writeDescriptor(final @NonNull UUID serviceId, final @NonNull UUID charId, final @NonNull UUID descriptorId, final byte[] data) {
        return isolateTask(baseExecutorTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                Task<Void> result;
                assertIsCorrectThread();

                if (mWriteTask == null || mWriteTask.getTask().isCompleted()) {
                    // Null data is rejected before any lookup, and the write source is left as is.
                    if ( data== null) {
                        result = Task.forError(new Exception("new Exception, a null value was written to the descriptor"));
                    } else {
                        BluetoothGattCharacteristic characteristic = getGattCharacteristic(serviceId, charId);
                        // getGattCharacteristic throws if the service or characteristic is
                        // missing, while a missing descriptor is reported as a normal task error.
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorId);

                        if (descriptor == null) {
                            Log.w(TAG, "Descriptor is null for service: " + serviceId.toString() + ", char: " + charId.toString() + " value [" + Utils.bytesToHex(data) + "]");
                            result = Task.forError(new Exception("descriptor " + descriptorId + " not found"));
                        } else {
                            try {
                                mWriteTask = new TaskCompletionSource<>();
                                descriptor.setValue(data);
                                // A refusal is thrown inside the try, so the catch below fails the
                                // fresh source and the write gate opens again.
                                if (!mGatt.writeDescriptor(descriptor)) {
                                    throw new RuntimeException("writeDescriptor failed for " + dName(mGatt.getDevice()));
                                } else {
                                    Log.v(TAG, "writing descriptor " + charId + ", " + dName(mBluetoothDevice) );
                                }

                                // Fail this write if no callback arrives within WRITE_TIMEOUT
                                final TaskCompletionSource currentWriteTask = mWriteTask;
                                // The timer holds this write's own source, so when it fires 100
                                // seconds later it cannot fail a newer write; trySetError does
                                // nothing if the callback already completed it.
                                Task.delay(WRITE_TIMEOUT).continueWith(new Continuation<Void, Void>() {
                                    @Override
                                    public Void then(Task<Void> task) throws Exception {
                                        currentWriteTask.trySetError(new TimeoutException("write operation timed out"));
                                        return null;
                                    }
                                }, sExecutor);
                            }
                            catch (Exception err) {
                                // The source was created at the top of the try, so this setError
                                // always targets this write's own, still open source.
                                mWriteTask.setError( err );
                            }

                            result = mWriteTask.getTask();
                        }
                    }
                }
                else {
                    result = Task.forError( new Exception("a write is pending") );
                }

                return result;
            }
        }, sExecutor));
    }

    public Task<Void> enableNotification(final OperationType operationType, final @NonNull UUID serviceId, final @NonNull UUID charId) {
        return isolateTask(baseExecutorTask().continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                assertIsCorrectThread();

                // When the mapped type differs, the entry is replaced with the value of the given
                // type's mDescriptorParentCharacteristic field.
                if (operationType != mAttrUuidToOperationType.get(charId)) {
                    mAttrUuidToOperationType.put(charId, operationType.mDescriptorParentCharacteristic);
                }

                BluetoothGattCharacteristic characteristic = getGattCharacteristic(serviceId, charId);
                // Enables local delivery of change notifications. The returned task completes as
                // soon as this returns, with no device callback awaited, and a false return faults
                // it.
                if (!mGatt.setCharacteristicNotification( characteristic, true )) {
                    throw new RuntimeException("setCharacteristicNotification failed for " + dName(mGatt.getDevice()));
                }

                return null;
            }
        }, sExecutor));
    }

    public Task<Void> readCharacteristic(final OperationType operationType, final @NonNull UUID serviceId, final @NonNull UUID charId) {
        return isolateTask(baseExecutorTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                Task<Void> result;
                assertIsCorrectThread();

                // Same single-flight gate as writes, using the separate read source, so one read
                // and one write may be in progress together.
                if (mReadTask == null || mReadTask.getTask().isCompleted()) {
                    BluetoothGattCharacteristic characteristic = getGattCharacteristic(serviceId, charId);

                    // Recorded before the request so onCharacteristicReadEx can find the operation
                    // type for this UUID.
                    if (operationType != mAttrUuidToOperationType.get(charId)) {
                        mAttrUuidToOperationType.put(charId, operationType);
                    }

                    mReadTask = new TaskCompletionSource<>();

                    // A refused request fails this read's source, so the next read is not blocked.
                    if (!mGatt.readCharacteristic( characteristic )) {
                        // The gate test above treats a completed source as free, so failing it
                        // here lets the next read proceed.
                        mReadTask.setError(new RuntimeException("readCharacteristic failed for " + dName(mGatt.getDevice()) ));
                    }
                    else {
                        Log.v(TAG, "reading characteristic " + charId + ", " + dName(mBluetoothDevice));
                    }

                    result = mReadTask.getTask();
                }
                else {
                    result = Task.forError( new Exception("a read is pending") );
                }

                return result;
            }
        }, sExecutor));
    }

    protected BluetoothGatt getGatt() {
        // Null before the first connect; after cleanup it still holds the closed GATT until the
        // next connect replaces it.
        return mGatt;
    }

    //
    // Utility method
    //

    private void assertIsCorrectThread() {
        // Compares the current thread's looper with the main looper. On a mismatch the exception
        // is only logged with its stack trace, never thrown, so execution continues.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            final IllegalStateException err = new IllegalStateException();
            Log.e(TAG, "not in correct thread!", err);
        }
    }

    private String dName(BluetoothDevice bluetoothDevice) {
        // Falls back from the advertised name to the address, then to "NoName", so log messages
        // always have some label.
        String rc = bluetoothDevice.getName();
        if (rc == null) {
            rc = bluetoothDevice.getAddress();
        }

        if (rc == null) {
            rc = "NoName";
        }

        return rc;
    }

    protected String getAddress() {
        return mBluetoothDevice.getAddress();
    }
}
