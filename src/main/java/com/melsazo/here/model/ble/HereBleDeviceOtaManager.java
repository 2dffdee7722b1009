/*
 * Flashes firmware onto a device's buds over BLE, one bud after another. flashBuds opens the
 * bundled firmware asset and marks every bud as in OTA mode with the device provider. For each bud
 * it then chains a pre-update step (startPreUpdateTask connects, reads the firmware revision and
 * reboots into OTA mode), followed by a HereBleOtaFirmwareWriter run. The chain is kept in
 * mCurrentTask, so a second flashBuds call made while it is still running returns without starting
 * anything. Failures in the pre-update step are reported as a FirmwareUpdateException carrying a
 * FwUpdateCompletionStatus.
 */
package com.melsazo.here.model.ble;

import android.content.res.AssetManager;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Utils;
import com.melsazo.here.model.impl.DeviceConfig;
import com.melsazo.here.model.interfaces.IAppModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class HereBleDeviceOtaManager {
    private static final String TAG = HereBleDeviceOtaManager.class.getSimpleName();

    /**
     * Delegate whose three callbacks do nothing.
     */
    static HereBleBud.HereBleBudDelegate sNullDelegate = new HereBleBud.HereBleBudDelegate() {
        @Override
        public void onBudDisconnectedAfterStarting(HereBleBud bud) {

        }

        @Override
        public void onWriteFailed(HereBleBud bud, UUID characteristicUuid, int errorStrId) {

        }

        @Override
        public void onCharacteristicRead(HereBleBud bud, byte[] value, OperationType operationType) {

        }
    };

    public enum FwUpdateCompletionStatus {
        Completed,
        LowBattery,
        AlreadyLatestFw,
        Disconnected,
        Unknown,
    }

    /**
     * Error type of the pre-update chain; mStatus tells Disconnected apart from Unknown, the two
     * statuses that startPreUpdateTask throws.
     */
    public static class FirmwareUpdateException extends Exception {
        final FwUpdateCompletionStatus mStatus;

        FirmwareUpdateException(FwUpdateCompletionStatus status) {
            mStatus = status;
        }
    }

    @Inject
    IAppModel mAppModel;

    @Inject
    BleManager mBleManager;

    @Inject
    HereBleDeviceProvider mHereBleDeviceProvider;

    /**
     * mBuds holds the device's buds in flashing order; mCurrentTask is the tail of the whole
     * flashing chain and stays null until the first flashBuds call.
     */
    final HereBleDevice mDevice;
    List<HereBleBud> mBuds;
    Task<Void> mCurrentTask;


    /**
     * Injection runs before the bud list is built. The list is a copy, so reversing it leaves the
     * device's own bud order untouched. With two buds, the one returned second by getBuds is
     * flashed first.
     */
    public HereBleDeviceOtaManager(HereBleDevice device) {
        mDevice = device;
        ContextProvider.getModelComponent().inject(this);

        mBuds = new ArrayList<>(2);
        for (HereBleBud bud : device.getBuds()) {
            mBuds.add(bud);
        }

        // flash the buds in reverse order
        Collections.reverse(mBuds);

    }


    public void flashBuds() {
        Log.w(TAG, "flashBuds()");
        // Scanning is stopped before anything else, even when the call then returns early.
        mBleManager.stopScan();

        InputStream fwStream = getFirmwareInputStream();

        // Returns when the asset cannot be opened, or when a chain from an earlier call has not
        // yet finished.
        if (fwStream == null ||
                mCurrentTask != null && !mCurrentTask.isCompleted()) {
            return;
        }
        // An already completed seed, so the first bud's chain starts right away and each next one
        // waits for the bud before it.
        mCurrentTask = Task.forResult(null);

        for (HereBleBud bud : mBuds) {

            final String budAddress = bud.getAddress();

            // add bud to the OTA devices list in any case
            mHereBleDeviceProvider.addBudInOtaMode(budAddress);

            // OTA parameters are looked up in the device config by this bud's hardware version, so
            // buds with different hardware revisions can get different parameters.
            final DeviceConfig.OtaParam param = new DeviceConfig.OtaParam(mAppModel.getDeviceConfig().getBleConfig()
                    .otaParamsForHwRev(mDevice.getStateForBud(bud).mHardwareVersion));

            // Each bud's writer gets a stream of its own, which it reads to the end and closes.
            final InputStream finalFwStream = fwStream != null ? fwStream : getFirmwareInputStream();
            // The first bud takes the stream opened above; clearing the variable makes every later
            // bud open a fresh one through getFirmwareInputStream.
            fwStream = null;

            // continueWithTask starts this bud's pre-update step whether the previous bud's chain
            // succeeded, failed or was cancelled, so one failing bud does not stop the next from
            // being tried. The final state of mCurrentTask is that of the last bud only.
            mCurrentTask = mCurrentTask
                    .continueWithTask(new Continuation<Void, Task<HereBleBud>>() {
                        @Override
                        public Task<HereBleBud> then(Task<Void> task) throws Exception {
                            return startPreUpdateTask(budAddress);
                        }
                    })
                    .onSuccessTask(new Continuation<HereBleBud, Task<Void>>() {
                        // Runs only when the pre-update task succeeds. Cancellation or an error
                        // (Unknown, or a disconnect) skips the writer.
                        @Override
                        public Task<Void> then(Task<HereBleBud> task) throws Exception {

                            // The writer is given budAddress rather than the task result, because
                            // the pre-update task succeeds with null.
                            HereBleOtaFirmwareWriter writer =
                                    new HereBleOtaFirmwareWriter(budAddress, param, finalFwStream);
                            return writer.flash();
                        }
                    });
        }
    }

    /**
     * After logging, returns null when the asset cannot be opened; flashBuds treats null as a
     * reason not to start.
     */
    InputStream getFirmwareInputStream() {
        InputStream fwStream = null;

        AssetManager am = ContextProvider.get().getAssets();

        try {
            fwStream = am.open("fw/here_app_pv_7.bin");
        } catch (IOException e) {
            android.util.Log.e(TAG, "Error opening firmware input stream", e);
            e.printStackTrace();
        }
        return fwStream;
    }

    /**
     * Connects to the bud and if it gets an FW REV read response, tells it to
     * reboot into OTA mode.
     *
     * @param budAddress the bud to reboot
     * @return Task representing the operation.
     */
    Task<HereBleBud> startPreUpdateTask(final String budAddress) {


        // Completed only by the disconnect callback below, and only ever with an error, so
        // isCompleted() on this task means the bud disconnected.
        final TaskCompletionSource<Void> preRebootTaskCompletionSource = new TaskCompletionSource<>();
        final Task preRebootTask = preRebootTaskCompletionSource.getTask();



        HereBleBud.HereBleBudDelegate budDelegate = new HereBleBud.HereBleBudDelegate() {

            @Override
            public void onCharacteristicRead(HereBleBud bud, byte[] value, OperationType operationType) {

            }

            @Override
            public void onWriteFailed(HereBleBud bud, UUID characteristicUuid, int errorStrId) {

            }

            @Override
            public void onBudDisconnectedAfterStarting(HereBleBud bud) {
                // cancel update attempt
                preRebootTaskCompletionSource.setError(new FirmwareUpdateException(FwUpdateCompletionStatus.Disconnected));

            }
        };

        // getStartedBud receives the delegate, so a disconnect reported through it faults
        // preRebootTask. If no started bud is obtained, the steps below are skipped and that
        // failure reaches the caller unchanged, not as a FirmwareUpdateException.
        return OtaUtils.getStartedBud(budAddress, budDelegate)
                .onSuccessTask(new Continuation<HereBleBud, Task<HereBleBud>>() {
                    @Override
                    public Task<HereBleBud> then(Task<HereBleBud> task) throws Exception {
                        final HereBleBud bud = task.getResult();

                        final HereBlePayloadDispatcher dispatcher = new HereBlePayloadDispatcher(bud);

                        // The list holds only the firmware-revision read; whenAll faults if that
                        // read faults.
                        List<Task<?>> readFwVerAndReboot = new ArrayList<>
                                (Arrays.asList(dispatcher.dispatchReadToBuds(OperationType.FwRev).getAsTask()));

                        return Task.whenAll(readFwVerAndReboot)
                                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task<Void> task) throws Exception {
                                        // cancel early if disconnected during read
                                        return preRebootTask.isCompleted() ? preRebootTask : Task.<Void>forResult(null);
                                    }
                                })
                                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task<Void> ignored) throws Exception {
                                        // Checked again because a disconnect can arrive after the
                                        // first check. Only when none has arrived is the bud told
                                        // to reboot into OTA mode.
                                        return preRebootTask.isCompleted() ? preRebootTask : OtaUtils.rebootIntoOtaMode(bud, dispatcher);
                                    }
                                })
                                .continueWithTask(Utils.<Void>taskCompletionLogger("ota preupdate task"))
                                .continueWith(new Continuation<Void, HereBleBud>() {
                                    @Override
                                    public HereBleBud then(Task<Void> task) throws Exception {
                                        // Cancellation and errors that are not a
                                        // FirmwareUpdateException become Unknown; a
                                        // FirmwareUpdateException, such as a disconnect, is passed
                                        // on. On success the result is null rather than the bud.
                                        if (task.isCancelled() || task.isFaulted() && !(task.getError() instanceof FirmwareUpdateException)) {
                                            // cancelled or unknown error
                                            throw new FirmwareUpdateException(FwUpdateCompletionStatus.Unknown);
                                        }
                                        if (task.isFaulted()) {
                                            throw task.getError();
                                        }
                                        return null;
                                    }
                                });
                    }
                });

    }

    public HereBleDevice getDevice() {
        return mDevice;
    }
}
