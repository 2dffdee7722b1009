package com.melsazo.here.model.ble;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.melsazo.here.Log;
import com.melsazo.here.Utils;
import com.melsazo.here.model.impl.DeviceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Given a HereBleBud and a fw data provider, this will manage the process of
 * configuring the hearable for OTA, and sending the individual OTA payload
 * chunks using the HereBlePayloadDispatcher.
 *
 * FlashTask represents the whole operation of OTA firmware flashing to the
 * hearable that the writer is connected to.
 *
 * Note: After the binary image and hearable address have been sent to the
 * constructor, start the OTA process by calling flash(). The updates from the
 * bud are then fed through the delegate created by makeDelegate().
 */
public class HereBleOtaFirmwareWriter {
    private static final String TAG = HereBleOtaFirmwareWriter.class.getSimpleName();
    /**
     * This is mutable global state, read by the data provider's logging helpers as well.
     */
    public static boolean sLogsEnabled = false;

    private static final int READ_MEM_MAP_RETRIES = 5;
    private static final int TRIGGER_UPDATE_LOOP_RETRIES = 5;
    private static final int WRITE_FW_HEADER_RETRIES = 5;

    private static final int PAGE_WRITE_TIMEOUT_MILLIS = 15000;

    private HereBleBud mBud;
    private HereBlePayloadDispatcher mDispatcher;

    private CancellationTokenSource mFlashTaskCancellationTokenSource;
    private final String mBudAddress;
    private DeviceConfig.OtaParam mOtaParams;
    private InputStream mInputStream;
    private TaskCompletionSource<Void> mTaskFailedSource;
    private TaskCompletionSource<Void> mFwUpdateLoopTaskSource;
    private HereBleOtaFirmwareDataProvider mDataProvider;
    private boolean mTxLoopStarted = false;
    private CancellationTokenSource mPageSendCancellationTokenSource;

    /**
     * Instantiate the HereBleOtaFirmwareWriter with the device address and
     * lower firmware data.
     *
     * Keep or release instance of this object until the FlashTask has been
     * completed or the connection destroyed outside of writer.
     *
     * @param deviceAddr
     *            - A bluetooth MAC address representing the hearable endpoint
     *            for the OTA operation.
     * @param otaParams
     *            - OTA configuration parameters retrieved from the device
     *            configuration structure.
     * @param binaryStream
     *            - The lower firmware image being flashed to use as a data
     *            stream for each page of the OTA operation.
     */
    HereBleOtaFirmwareWriter(String deviceAddr, DeviceConfig.OtaParam otaParams, InputStream binaryStream) {
        // The stream is read and closed by the data provider, and closed again during flash
        // cleanup.
        mBudAddress = deviceAddr;
        mInputStream = binaryStream;
        mOtaParams = otaParams;
    }

    /**
     * This operation represents the running OTA process that will manage the
     * firmware writing and page fulfillment until it is cancelled or completed
     * with success or failure.
     *
     * @return - Task that completes once the OTA process has ended and its
     *         resources have been released.
     */
    Task<Void> flash() {
        Log.w(TAG, "fw writer flash()");
        Task<Void> returnTask;
        if (TextUtils.isEmpty(mBudAddress)) {
            // An empty address fails at once, before any bud, dispatcher or completion source is
            // created.
            returnTask = Task.forError(new Exception("empty bud address"));
        } else {
            HereBleBud.HereBleBudDelegate budDelegate = makeDelegate();
            mBud = new HereBleOtaBud(mBudAddress, budDelegate);
            mDispatcher = new HereBlePayloadDispatcher(mBud);
            mDispatcher.setDelayBetweenOperations((int) mOtaParams.getBurstDelay());

            mTaskFailedSource = new TaskCompletionSource<>();
            mFwUpdateLoopTaskSource = new TaskCompletionSource<>();
            mFlashTaskCancellationTokenSource = new CancellationTokenSource();
            CancellationToken cancellationToken = mFlashTaskCancellationTokenSource.getToken();
            // The order matters. The memory map read fills the provider through the delegate, and
            // the header is built from those values, so the header must follow the read. Each
            // onSuccessTask step is skipped once an earlier one fails or the token is cancelled.
            Task<Void> flashTask = Task.<Void>forResult(null).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // A constructor failure faults this task, and the onSuccessTask steps below
                    // pass the fault on.
                    mDataProvider = new HereBleOtaFirmwareDataProvider(mInputStream);
                    return null;
                }

            }, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return mBud.onStart();
                }
            }, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {

                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return readMemoryMap();
                }

            }, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {

                    return sendFirmwareHeader();
                }
            }, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return setupNotifications();
                }
            }, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return triggerFwUpdateLoop();
                }
            }, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    Log.w(TAG, "FW Update loop should start now!");
                    // From now on it's the responsibility of the ack callback
                    // to control the OTA process.
                    return mFwUpdateLoopTaskSource.getTask();
                }
            }, cancellationToken).onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return rebootToNormalMode();
                }
            }, cancellationToken);

            // Races the step chain against delegate errors, so a disconnect ends the flash even
            // while the chain is waiting on acks. After the cleanup the outcome of whichever task
            // finished first is returned, so a failed flash fails the returned task.
            returnTask = Task.whenAnyResult(Arrays.asList(mTaskFailedSource.getTask(), flashTask)).continueWithTask(new Continuation<Task<Void>, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Task<Void>> task) throws Exception {
                    Task<Void> whenAnyTask = task.getResult();
                    try {
                        if (whenAnyTask.isFaulted()) {
                            Exception e = whenAnyTask.getError();
                            Log.e(TAG, "Flash task failed", e);
                            if (e instanceof HereBleDeviceOtaManager.FirmwareUpdateException) {
                                HereBleDeviceOtaManager.FirmwareUpdateException fuException = (HereBleDeviceOtaManager.FirmwareUpdateException) e;
                                Log.e(TAG, "FirmwareUpdateException: " + fuException.mStatus.toString());
                            }
                        }
                        try {
                            // Cancelling stops any remaining chain steps. Exceptions are ignored
                            // so the rest of the cleanup still runs.
                            mFlashTaskCancellationTokenSource.cancel();
                        } catch (Exception trashE) {
                        }
                        // The source is completed here, so a late disconnect or read error becomes
                        // a no-op.
                        mTaskFailedSource.trySetCancelled();
                        mBud.onStop();
                        try {
                            mInputStream.close();
                        } catch (IOException e) {
                        }
                        return whenAnyTask;
                    } catch (Exception e) {
                        Log.e(TAG, "Exception during cleanup of aggregate task", e);
                        // This is reached only if cleanup itself throws; then the outcome of
                        // whichever task finished first is passed on.
                        return whenAnyTask.isCancelled() ? Task.cancelled() : whenAnyTask.isFaulted() ? Task.forError(whenAnyTask.getError()) : Task
                                .forResult(whenAnyTask.getResult());
                    }
                }
            });
        }
        return returnTask;
    }

    /**
     * Enable OTA notifications from the hardware device using the dispatcher.
     *
     * @return Task that notifies when notifications for fw ack are enabled.
     */
    Task<Void> setupNotifications() {
        Log.w(TAG, "Enabling notifications for OTA");
        return mDispatcher.enableNotifications(OperationType.OtaFwPayloadAckDescriptor).getAsTask();
    }

    /**
     * Read the OTA memory map from the bud and update fw writer threshold
     * metrics with this data.
     *
     * @return Task that returns when memory map was read successfully.
     */
    Task<Void> readMemoryMap() {
        Log.w(TAG, "Reading memory map");
        // Up to 5 attempts. The map bytes reach the provider through onCharacteristicRead, not
        // through this task's result.
        Operation op = Utils.retryInSeries(mDispatcher.createReadOperation(OperationType.OtaReadMemoryMap), READ_MEM_MAP_RETRIES);
        mDispatcher.queueOperation(op);
        return op.getAsTask();
    }

    /**
     * Send the OTA firmware header to the HW device to prepare it for the OTA
     * process.
     *
     * @return Task that returns when the fw header was sent successfully.
     */
    Task<Void> sendFirmwareHeader() {
        Log.w(TAG, "Send firmware header");
        // This depends on readMemoryMap having completed, because the header embeds the bud's
        // memory values.
        byte[] header = mDataProvider.getPayloadHeader();
        Operation op = Utils.retryInSeries(mDispatcher.createWriteOperation(OperationType.OtaNotifyNewImageAvailable, header),
                WRITE_FW_HEADER_RETRIES);
        mDispatcher.queueOperation(op);
        return op.getAsTask();
    }

    /**
     * With the OTA process ready and notifications setup, trigger the data
     * payload process by reading to get the first data acknowledgement.
     *
     * @return Task that returns when trigger message for data payload was sent successfully.
     */
    Task<Void> triggerFwUpdateLoop() {
        Log.w(TAG, "Triggering FW update loop");
        Operation op = Utils.retryInSeries(mDispatcher.createReadOperation(OperationType.OtaFwPayloadAck), TRIGGER_UPDATE_LOOP_RETRIES);
        // The flag is set before queueing, so the ack returned by this read starts the page loop.
        // Acks received earlier are ignored.
        mTxLoopStarted = true; // the first sent page is on read success (ack)
                                // of the hw device callback
        mDispatcher.queueOperation(op);
        return op.getAsTask();
    }

    /**
     * Use the shared operations dispatcher and bud object to send the OTA reboot
     * command and disconnect. See method in OtaUtils.
     *
     * @return A task that returns once the reboot commands have been sent.
     */
    Task<Void> rebootToNormalMode() {
        Log.w(TAG, "Rebooting to normal mode of operation");
        return OtaUtils.rebootIntoNormalMode(mBud, mDispatcher);
    }

    /**
     * Process the incoming OTA page acknowledge Ble packet.
     *
     * If completion is detected firmware update is completed. Otherwise, it
     * sends next OTA page
     *
     * @param ack
     *            the data packet received from bud indicating the status of the
     *            received page
     */
    void onFwAckReceived(byte[] ack) {

        Log.w(TAG, "FW ack received" + Arrays.toString(ack));
        if (mTxLoopStarted) {
            // The ack is applied first so isComplete sees the new page. An error status cancels
            // the page in flight, and the page is then sent again from the acked position. A
            // malformed ack throws into the delegate and fails the whole flash.
            boolean cancelPageSend = mDataProvider.updateWithAck(ack);
            if (cancelPageSend && mPageSendCancellationTokenSource != null) {
                try {
                    mPageSendCancellationTokenSource.cancel();
                } catch (Exception e) {
                    Log.e(TAG, "Exception cancelling", e);
                }
            }
            if (mDataProvider.isComplete()) {
                Log.w(TAG, "**************************************");
                Log.w(TAG, "**************************************");
                Log.w(TAG, "OTA is complete for " + mBudAddress);
                mFwUpdateLoopTaskSource.trySetResult(null);
            } else {
                sendNextPage();
            }
        }
    }

    /**
     * This fulfills the next page operations. These operations are
     * sent using the HereBlePayloadDispatcher.queueSerialOperationsGroup method.
     *
     * This way, individual blocks will be written in the dispatch queue in bursts.
     */
    void sendNextPage() {
        final List<byte[]> blocksInCurrentPage = mDataProvider.getNextPage();
        final int pageSize = blocksInCurrentPage.size();
        Task<Void> task = Task.forResult(null);
        // A new ack supersedes the page still being sent, so its remaining bursts are skipped.
        if (mPageSendCancellationTokenSource != null) {
            Log.w(TAG, "Cancelling previous page send");
            mPageSendCancellationTokenSource.cancel();
        }
        mPageSendCancellationTokenSource = new CancellationTokenSource();
        // Bursts not started within 15 s are skipped, and sending resumes only on the next ack.
        mPageSendCancellationTokenSource.cancelAfter(PAGE_WRITE_TIMEOUT_MILLIS);
        // Burst size must be above zero for this loop to advance. Bursts run one after another: 16
        // blocks with a burst size of 5 give starts 0, 5, 10, 15 and sizes 5, 5, 5, 1.
        for (int i = 0; i < pageSize; i += mOtaParams.getBurstSize()) {
            final int finalIndex = i;
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {

                @Override
                public Task<Void> then(Task<Void> task) throws Exception {
                    return sendBurstOfBlocks(blocksInCurrentPage, finalIndex, Math.min(pageSize - finalIndex, mOtaParams.getBurstSize()));
                }

            }, mPageSendCancellationTokenSource.getToken());
        }
    }

    /**
     * Send a series of write operations for each OTA data payload in a series of
     * given blocksInCurrentPage.
     *
     * @param blocksInCurrentPage
     *            OTA page made up of individual OTA data blocks.
     * @param startIndex
     *            Starting index for this batch of page blocks to send. Note
     *            that this is the index within the blocksInCurrentPage list
     *            (relative index).
     * @param burstSize
     *            Number of blocks to send in a burst from the blocksInCurrentPage.
     * @return A task that represents the completion of blocksInCurrentPage write
     *         based on number of blocks.
     */
    Task<Void> sendBurstOfBlocks(List<byte[]> blocksInCurrentPage, int startIndex, int burstSize) {
        Log.w(TAG, "Sending burst start: " + startIndex + ", count=" + burstSize);
        List<Operation> ops = new ArrayList<>(burstSize);
        for (int i = startIndex; i < startIndex + burstSize; i++) {
            // i is the index within the page list, not the firmware block number.
            Operation op = mDispatcher.createWriteOperation(OperationType.OtaFwPayload, blocksInCurrentPage.get(i));
            ops.add(op);
        }

        return mDispatcher.queueSerialOperationsGroup(OperationType.OtaBurstGroup, ops).getAsTask();
    }

    /**
     * Creates a delegate that will forward events on to the correct handlers.
     *
     * @return An instantiated HereBleBudDelegate that can listen to HW events.
     */
    HereBleBud.HereBleBudDelegate makeDelegate() {
        return new HereBleBud.HereBleBudDelegate() {

            @Override
            public void onWriteFailed(HereBleBud bud, UUID characteristicUuid, int status) {
            }

            @Override
            public void onCharacteristicRead(HereBleBud bud, byte[] value, OperationType type) {
                try {
                    switch (type) {
                        // Read results are routed by operation type; any other type is ignored.
                        case OtaFwPayloadAck:
                            onFwAckReceived(value);
                            break;
                        case OtaReadMemoryMap:
                            mDataProvider.updateWithBudMemoryMap(value);
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    // trySetError keeps only the first error, and any error ends the flash through
                    // the race in flash().
                    mTaskFailedSource.trySetError(e);
                }
            }

            @Override
            public void onBudDisconnectedAfterStarting(HereBleBud bud) {
                Log.e(TAG, "Bud disconnected! Setting error on taskFailedSource");
                // This ends the flash through the same race as read errors.
                mTaskFailedSource.trySetError(new HereBleDeviceOtaManager.FirmwareUpdateException(HereBleDeviceOtaManager.FwUpdateCompletionStatus.Disconnected));
            }

        };
    }
}
