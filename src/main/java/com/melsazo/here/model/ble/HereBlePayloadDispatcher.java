/*
 * Queues BLE reads, writes and notification setups for a set of buds and runs them one at a time
 * as Bolts tasks. Builder methods look up the service and attribute for an OperationType through
 * the app model. They wrap the per-bud calls in an Operation whose task is only created when it
 * runs, and the dispatch methods then queue it. tryDispatchOp starts the head of the queue and
 * removes it when its task finishes or when a main-looper timeout fires, then starts the next one.
 * pause cancels and drops everything queued and makes later queueing do nothing until resume.
 * Writes to several buds run in parallel or in turn depending on a cached host check.
 */
package com.melsazo.here.model.ble;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.HostIdentifier;
import com.melsazo.here.Log;
import com.melsazo.here.Utils;
import com.melsazo.here.model.impl.Attribute;
import com.melsazo.here.model.impl.ServiceImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

public class HereBlePayloadDispatcher {

    private static final String TAG = HereBlePayloadDispatcher.class.getSimpleName();
    /**
     * Time after dispatch at which the head operation, if it is still the head, is treated as
     * stuck: it is removed from the queue and cancelled.
     */
    private static final int OPERATION_TIMEOUT_MILLIS = 10000;

    /**
     * Private copy of the constructor's buds, used as the target whenever a builder method gets a
     * null or empty bud list.
     */
    private final HereBleBud[] mAllBuds;

    /**
     * Milliseconds waited before each dispatched operation and before each member of a serial
     * group; with 0 the delay steps are left out entirely.
     */
    private int mDelayBetweenOperations = 0;

    private static final int SERIAL_WRITE_DELAY = 0;

    /**
     * FIFO of queued operations whose head is the one running or about to run; it is also the lock
     * that guards the queue, updates to mPaused and removal of the head.
     */
    private final Queue<Operation> mTasks = new ArrayDeque<>();
    /**
     * Bound to the main looper and used only to post the stuck-operation timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by pause and cleared by resume, both under the mTasks lock; while it is true,
     * queueOperation drops new operations.
     */
    private boolean mPaused;
    /**
     * When true, shouldUseParallelTx returns false whatever the host check says.
     */
    private boolean mForceSerialTx;

    /**
     * Filled lazily by shouldUseParallelTx with the host check result; null means it has not been
     * computed yet.
     */
    Boolean mCachedIsHostCapableOfParallelTx;

    /**
     * Set by the member injector inside the constructor; used to resolve services.
     */
    @Inject
    protected IAppModel mAppModel;

    /**
     * Injection runs first, so the model component must be available before any dispatcher is
     * built; the buds are copied into a new array, so later changes to the caller's array do not
     * change the default targets.
     */
    public HereBlePayloadDispatcher(@NonNull HereBleBud... buds) {
        ContextProvider.getModelComponent().inject(this);

        mAllBuds = new HereBleBud[buds.length];

        System.arraycopy(buds, 0, mAllBuds, 0, buds.length);
        mAppModel.getHostIdentifier();
    }

    /**
     * Uses parallel writes only on API 21 and above, and there only when shouldUseParallelTx
     * allows it; older platforms always write serially.
     */
    public Operation createWriteOperation(final OperationType type, final byte value[], final HereBleBud... buds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return createWriteOperation(type, value, shouldUseParallelTx(), buds);
        else
            return createWriteOperation(type, value, false, buds);

    }


    /**
     * Logs and returns null when there are no buds to target or when the service or attribute for
     * the type cannot be found. Nothing is sent here: the TaskCreator issues the writes only when
     * the operation runs.
     */
    public Operation createWriteOperation(final OperationType type, final byte value[], final boolean parallel, final HereBleBud... buds) {
        final HereBleBud[] budsToDispatch = (buds == null || buds.length == 0) ? mAllBuds : buds;
        Operation op = null;

        if (budsToDispatch == null || budsToDispatch.length == 0) {
            Log.e(TAG, "There are no buds to dispatch to");
        } else {
            final ServiceImpl service = getServiceForType(type.mServiceType);
            if (service == null) {
                Log.e(TAG, "Service not found " + type);
            } else {
                final Attribute attribute = service.getAttribute(type.mAttrType);

                if (attribute == null) {
                    Log.e(TAG, "Service not found " + type);
                } else {
                    Operation.TaskCreator tc = new Operation.TaskCreator() {
                        @Override
                        public Task<Void> createTask() {
                            // Parallel mode starts every bud's write at once and finishes when all
                            // of them finish; Task.whenAll faults if any write faults.
                            if (parallel) {
                                ArrayList<Task<Void>> writeTasks = new ArrayList<Task<Void>>(budsToDispatch.length);

                                for (HereBleBud bud : budsToDispatch) {
                                    // Descriptor types write to the descriptor named by
                                    // mDescriptorId under the attribute; other types write the
                                    // characteristic value itself.
                                    if (type.isDescriptor()) {
                                        writeTasks.add(bud.writeDescriptor(service.getUuid(), attribute.getUuid(), type.mDescriptorId, value));
                                    } else {
                                        writeTasks.add(bud.writeCharacteristic(service.getUuid(), attribute.getUuid(), value));
                                    }
                                }
                                return Task.whenAll(writeTasks);
                            } else {
                                // Serial mode chains each bud's write with onSuccessTask, so a
                                // write starts only after the previous one succeeded, and a
                                // failure or cancellation skips the remaining buds. For buds A and
                                // B the chain is: done, then write A, then write B.
                                Task<Void> task = Task.forResult(null);

                                // serial writes
                                for (HereBleBud bud : budsToDispatch) {
                                    // Copied into a final local so the anonymous Continuation
                                    // captures the bud of this loop pass.
                                    final HereBleBud finalBud = bud;
                                    task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                                        @Override
                                        public Task<Void> then(Task task) throws Exception {
                                            if (type.isDescriptor()) {
                                                return finalBud.writeDescriptor(service.getUuid(), attribute.getUuid(), type.mDescriptorId, value);
                                            } else {
                                                return finalBud.writeCharacteristic(service.getUuid(), attribute.getUuid(), value);
                                            }
                                        }
                                    });
                                }
                                return task;
                            }
                        }
                    };

                    op = new Operation(type, tc);
                }
            }
        }

        return op;
    }

    /**
     * Unlike the read and write builders, this never returns null: with no buds, no service or no
     * attribute it returns an operation with the shared null task creator, and that operation is
     * not queued. On the normal path the returned group is already queued, so callers must not
     * queue it again.
     */
    public Operation enableNotifications(final OperationType type, final HereBleBud... buds) {
        final HereBleBud[] budsToDispatch = (buds == null || buds.length == 0) ? mAllBuds : buds;

        Operation op;

        if (budsToDispatch == null || budsToDispatch.length == 0) {
            op = new Operation(type, Operation.TaskCreator.sNullTaskCreator);
        } else {
            final ServiceImpl service = getServiceForType(type.mServiceType);
            if (service == null) {
                op = new Operation(type, Operation.TaskCreator.sNullTaskCreator);
                Log.e(TAG, "Service not found " + type);
            } else {
                final Attribute attribute = service.getAttribute(type.mAttrType);

                if (attribute == null) {
                    op = new Operation(type, Operation.TaskCreator.sNullTaskCreator);
                    Log.e(TAG, "Service not found " + type);
                } else {
                    Operation.TaskCreator tc = new Operation.TaskCreator() {
                        @Override
                        public Task<Void> createTask() {
                            // Notifications are enabled on the buds in turn, and a failure stops
                            // the chain.
                            Task<Void> task = Task.forResult(null);

                            // enable notifications on one bud after the other
                            for (HereBleBud bud : budsToDispatch) {
                                final HereBleBud finalBud = bud;
                                task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task task) throws Exception {
                                        return finalBud.enableNotification(type, service.getUuid(), attribute.getUuid());
                                    }
                                });
                            }

                            return task;
                        }
                    };

                    // For descriptor types, one queued group first enables notifications and then
                    // writes ENABLE_NOTIFICATION_VALUE to the descriptor on the same buds, in that
                    // order.
                    if (type.isDescriptor()) {
                        op = queueSerialOperationsGroup(type,
                                new Operation(type, tc),
                                createWriteOperation(type, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, budsToDispatch)
                        );
                    } else {
                        op = queueSerialOperationsGroup(type,
                                new Operation(type, tc)
                        );
                    }
                }
            }
        }
        return op;
    }

    /**
     * Returns null when there are no buds or the service or attribute is missing; reads always run
     * serially across the buds, each one only after the previous read succeeded.
     */
    public Operation createReadOperation(final OperationType type, final HereBleBud... buds) {
        final HereBleBud[] budsToDispatch = (buds == null || buds.length == 0) ? mAllBuds : buds;
        Operation op = null;

        if (budsToDispatch != null && budsToDispatch.length != 0) {
            final ServiceImpl service = getServiceForType(type.mServiceType);
            if (service == null) {
                Log.e(TAG, "Service not found " + type);
            } else {
                final Attribute attribute = service.getAttribute(type.mAttrType);

                if (attribute == null) {
                    Log.e(TAG, "Service not found " + type);
                } else {
                    Operation.TaskCreator tc = new Operation.TaskCreator() {
                        @Override
                        public Task<Void> createTask() {
                            Task<Void> task = Task.forResult(null);

                            // serial reads
                            for (HereBleBud bud : budsToDispatch) {
                                final HereBleBud finalBud = bud;
                                task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task task) throws Exception {
                                        return finalBud.readCharacteristic(type, service.getUuid(), attribute.getUuid());
                                    }
                                });
                            }

                            return task;
                        }
                    };
                    op = new Operation(type, tc);
                }
            }
        }

        return op;
    }

    /**
     * Builds and queues in one step; the returned operation is the queued instance itself, so the
     * caller can observe or cancel it.
     */
    public Operation dispatchReadToBuds(final OperationType type, final HereBleBud... buds) {
        Operation op = createReadOperation(type, buds);
        queueOperation(op);
        return op;
    }

    /**
     * Takes the parallel or serial choice from the overload without a parallel argument.
     */
    public Operation dispatchWriteToBuds(OperationType type, final byte[] value, final HereBleBud... buds) {
        final Operation op = createWriteOperation(type, value, buds);
        queueOperation(op);

        return op;
    }

    // Pauses the dispatcher when the operation starts, so that no further operations are
    // dispatched after it.
    public Operation dispatchWriteToBudsAndPause(OperationType type, final byte[] value, final HereBleBud... buds) {
        final Operation innerOp = createWriteOperation(type, value, buds);
        // Like dispatchWriteToBuds, nothing is queued when there are no buds, service or attribute.
        if (innerOp == null) {
            return null;
        }

        // The pause happens when this operation starts running, not when it is queued, so
        // operations queued ahead of it still run. pause then clears the queue, this entry
        // included, so its completion finds a different head and removes nothing.
        Operation.TaskCreator tc = new Operation.TaskCreator() {
            @Override
            public Task<Void> createTask() {
                pause();
                return innerOp.run();
            }
        };

        // Keeps the inner operation's type, so collapsing in queueOperation treats it like a plain
        // write of that type.
        Operation op = new Operation(innerOp.mType, tc);
        queueOperation(op);
        return op;
    }


    /**
     * Drops the operation silently while paused. The check without the lock is repeated under the
     * lock because pause may run between the two. An operation added to an idle queue starts at
     * once; otherwise it waits behind the head.
     */
    public void queueOperation(Operation op) {
        if (isPaused())
            return;

        try {
            Log.v(TAG, "queueing operation with type " + op.mType + " " + op);
            synchronized (mTasks) {
                if (mPaused) {
                    Log.v(TAG, "Not queued, because dispatcher is paused");
                    return;
                }
                // drop queued, not yet started operations of the same collapsible type
                final Iterator<Operation> it = mTasks.iterator();
                while (it.hasNext()) {
                    final Operation item = it.next();
                    // Only types flagged to collapse are affected, and a started head is never
                    // removed. Example: for a queue [running A, waiting A], queueing another A
                    // cancels and drops the waiting one, which gives [running A, new A].
                    if (item.mType.mCollapseQueuedOperations && item.mType == op.mType && !item.hasStarted()) {
                        item.cancel();
                        it.remove();
                    }
                }
                mTasks.add(op);
                // Called on every add, but it only starts a head that has not started yet, so a
                // busy queue is left alone.
                tryDispatchOp();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error queueing exception", e);
        }
    }

    /**
     * Convenience form; Arrays.asList keeps the operations in argument order.
     */
    public final Operation queueSerialOperationsGroup(OperationType type, Operation... ops) {
        return queueSerialOperationsGroup(type, Arrays.asList(ops));
    }

    /**
     * Runs the given operations inside a single queue entry, each one started only after the
     * previous task succeeded, and a failure stops the rest. The members are not queued on their
     * own, so nothing else runs between them. The group is queued before it is returned.
     */
    public Operation queueSerialOperationsGroup(OperationType type, final Collection<Operation> operations) {
        Operation.TaskCreator tc = new Operation.TaskCreator() {
            @Override
            public Task<Void> createTask() {
                Task<Void> task = Task.forResult(null);

                for (final Operation op : operations) {
                    // mDelayBetweenOperations is read when the group runs, not when it is built,
                    // and the delay comes before every member, the first one included.
                    if (mDelayBetweenOperations != 0) {
                        task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<Void> task) throws Exception {
                                return Task.delay(mDelayBetweenOperations);
                            }
                        });
                    }

                    task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return op.run();
                        }
                    });
                }
                return task;
            }
        };
        Operation op = new Operation(type, tc);
        queueOperation(op);
        return op;
    }

    /**
     * Takes the mTasks lock itself; because Java monitors are reentrant, it can be called from
     * queueOperation while that lock is already held.
     */
    private void tryDispatchOp() {
        synchronized (mTasks) {
            // It is important to synchronize, because of potential conflict between timeout runnable, and onComplete
            // Not synchronizing could cause a race condition and the subsequent task to be removed from the queue
            // if another task is in progress.
            final Operation op = mTasks.peek();

            // A head that has already started is in flight, so nothing is done; the next start
            // comes from its completion or from its timeout.
            if (op != null && !op.hasStarted()) {
                Task<Void> task;

                // The delay comes before each start, and continueWithTask runs the operation
                // whatever the outcome of the delay task.
                if (mDelayBetweenOperations != 0) {
                    task = Task.delay(mDelayBetweenOperations);
                } else {
                    task = Task.forResult(null);
                }

                task.continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // continueWith runs whether the operation's task succeeded, faulted or was
                        // cancelled, so the queue moves on in every case.
                        return op.run().continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                if (!task.isCompleted()) {
                                    Log.e(TAG, "Removing incomplete task from dispatcher tip!", new RuntimeException());
                                }
                                // Errors are only logged; a failed operation does not stop the
                                // operations queued after it.
                                if (task.isFaulted()) {
                                    Log.e(TAG, "A task in the dispatcher failed", task.getError());
                                }

                                // The head is removed only after the operation's task has
                                // finished, and only if it is still this operation: the timeout
                                // may have removed it already. The next operation is then started
                                // outside this lock.
                                synchronized (mTasks) {
                                    if (mTasks.peek() == op) {
                                        mTasks.poll();
                                    }
                                }
                                tryDispatchOp();

                                return null;
                            }
                        });
                    }
                });

                Log.d(TAG, "Dispatched an operation with type: " + op.mType + " task=" + op.getAsTask() + " op= " + op);

                // Runs on the main looper. The identity check leaves the queue alone when this
                // operation already finished and another one is now the head. The operation leaves
                // the queue before it is cancelled, so its completion starts the next one.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mTasks) {
                            if (mTasks.peek() == op) {
                                Log.e(TAG, "There is a task stuck in the queue, " + op.mType + " task:" + op.getAsTask() + " completed:" + op.getAsTask().isCompleted());
                                mTasks.poll();
                                op.cancel();
                            }
                        }
                    }
                }, OPERATION_TIMEOUT_MILLIS);
            } else {
                Log.v(TAG, op == null ? "Not dispatching. The queue is empty" : "Not dispatching. Task is pending");
            }
        }
    }

    /**
     * Resolves the type's service name through the app model; each builder handles a null result
     * by logging and giving up.
     */
    private ServiceImpl getServiceForType(String type) {
        return Utils.getAppModelServiceForType(mAppModel, type);
    }

    /**
     * Applies to dispatches and group runs after the call; the value is in milliseconds, as passed
     * to Task.delay.
     */
    public void setDelayBetweenOperations(int mDelayBetweenOperations) {
        this.mDelayBetweenOperations = mDelayBetweenOperations;
    }

    /**
     * Sets the flag and empties the queue under the lock, then cancels the removed operations
     * outside it. The running head is cancelled too, and since it is no longer the head, its
     * completion and its timeout leave the queue untouched.
     */
    public void pause() {
        Collection<Operation> operations = null;
        synchronized (mTasks) {
            mPaused = true;
            operations = ImmutableList.copyOf(mTasks);
            mTasks.clear();
            Log.w(TAG, "Dispatcher was paused, and pending operations have been cleared");
        }

        if (operations != null) {
            for (Operation operation : operations) {
                operation.cancel();
            }
        }
    }


    /**
     * Only reopens the queue; operations dropped during the pause are not restored.
     */
    public void resume() {
        synchronized (mTasks) {
            mPaused = false;
            Log.d(TAG, "Dispatcher was resumed");
        }
    }

    /**
     * Read without the lock; queueOperation checks mPaused again under the lock.
     */
    public boolean isPaused() {
        return mPaused;
    }


    // Hosts that do not support parallel writes to multiple buds.
    // "android", "19", "*", "*", "*" matches every Android host on API level 19.
    static HostIdentifier[] sDevicesNotSupportingParallelTx = {

            HostIdentifier.create("android", "19", "*", "*", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1008", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1028", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1031", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1032", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1033", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1034", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1035", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1039", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1040", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1042", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1045", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT937C", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT937C", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1049", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1050", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1052", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1053", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1055", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1056", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1058", "*"),
            HostIdentifier.create("*", "*", "motorola", "XT1060", "*"),
    };


    /**
     * The host capability is computed once per dispatcher and cached, while the force-serial flag
     * is read fresh on every call.
     */
    boolean shouldUseParallelTx() {
        if (mCachedIsHostCapableOfParallelTx == null) {
            mCachedIsHostCapableOfParallelTx = isHostCapableOfParallelTx();
        }

        return mCachedIsHostCapableOfParallelTx && !mForceSerialTx;
    }

    /**
     * Affects only writes built afterwards through the overload without a parallel argument.
     */
    void setForceSerialTx(boolean forceSerialTx) {
        mForceSerialTx = forceSerialTx;
    }

    /**
     * Gets the current host through the model component rather than the injected field, which lets
     * it be static. Returns false at the first list entry that matches the host, and true if none
     * does.
     */
    public static boolean isHostCapableOfParallelTx() {
        HostIdentifier hostIdentifier = ContextProvider.getModelComponent().getAppModel().getHostIdentifier();
        boolean isCapable = true;

        for (HostIdentifier blackListedHost : sDevicesNotSupportingParallelTx) {
            if (blackListedHost.matches(hostIdentifier))
                return false;

        }

        return isCapable;
    }
}
