/*
 * Moves a bud between normal and OTA modes through payload writes, and replaces the buds tracked
 * in the shared sHereBleBuds list with a newly started OTA bud. Both reboot helpers return an
 * already completed task when the bud reports the target mode. List changes in getStartedBud
 * happen under the OtaUtils class lock.
 */
package com.melsazo.here.model.ble;

import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

public class OtaUtils {
    private static final String TAG = OtaUtils.class.getSimpleName();
    /**
     * Scan window for finding the bud after it reboots; the finder adds a one-second backup
     * deadline, so the search fails by 21000 ms.
     */
    private static final int REBOOT_INTO_OTA_TIMEOUT_MILLIS = 20000;
    static List<HereBleBud> sHereBleBuds = new ArrayList<>();

    static Task<Void> rebootIntoOtaMode(final HereBleBud bud, final HereBlePayloadDispatcher dispatcher) {
        Log.w(TAG, "Rebooting into OTA mode " + bud.getAddress());

        Task<Void> ret;
        if (bud.isInOtaMode()) {
            Log.w(TAG, "Bud is already in OTA mode!");
            ret = Task.forResult(null);
        } else {
            // continueWithTask runs onStop whether or not the PreUpgrade write succeeded, and only
            // onStop's outcome decides whether the search below runs.
            ret = dispatcher.dispatchWriteToBuds(OperationType.PreUpgrade,
                    HereBlePayloadGenerator.payloadToInitiateFirmwareUpdate(), bud).getAsTask()
                    .continueWithTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return bud.onStop();
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            // Now find the Bud again
                            Log.w(TAG, "Finding Bud after reboot...");

                            // A fresh finder scans for the same address; makeVoid drops the finder
                            // result so the chain stays a Task<Void>.
                            return new OtaHereBleBudFinder(bud.getAddress()).find(REBOOT_INTO_OTA_TIMEOUT_MILLIS).makeVoid();
                        }
                    });
        }

        return ret;
    }

    static Task<Void> rebootIntoNormalMode(final HereBleBud bud, final HereBlePayloadDispatcher dispatcher) {
        Log.w(TAG, "Rebooting into NORMAL mode " + bud.getAddress());

        if (!bud.isInOtaMode()) {
            Log.w(TAG, "Bud is already in NORMAL mode!");
            return Task.forResult(null);
        }

        return Task.delay(1000).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return dispatcher.dispatchWriteToBuds(OperationType.OtaFirmwareReboot,
                        HereBlePayloadGenerator.payloadToRebootOutOfOtaMode(), bud).getAsTask();
            }
        });
    }


    public static synchronized Task<HereBleBud> getStartedBud( final String address,
                                                               final HereBleBud.HereBleBudDelegate budDelegate ) {
        final HereBleBud bud = new HereBleOtaBud( address, budDelegate );
        // stop and clear all
        List<Task<Void>> tasks = new ArrayList<>();
        for ( HereBleBud hereBleBud : sHereBleBuds ) {
            tasks.add( hereBleBud.onStop() );
        }
        // The list is emptied at once, while stops may still be running, so the new bud is absent
        // from it until its start succeeds.
        sHereBleBuds.clear();
        // whenAll of an empty list completes at once, and continueWithTask starts the new bud even
        // if some stops failed.
        return Task.whenAll( tasks )
                .continueWithTask( new Continuation<Void, Task<Void>>() {
                    @Override public Task<Void> then( Task<Void> task ) throws Exception {
                        return bud.onStart().onSuccess( new Continuation<Void, Void>() {
                            @Override public Void then( Task<Void> task ) throws Exception {
                                // This continuation runs outside the synchronized method, so the
                                // add takes the class lock again.
                                synchronized ( OtaUtils.class ) {
                                    sHereBleBuds.add( bud );
                                }
                                return null;
                            }
                        } );
                    }
                } )
                .onSuccess( new Continuation<Void, HereBleBud>() {
                    @Override public HereBleBud then( Task<Void> task ) throws Exception {
                        return bud;
                    }
                } );
    }

}
