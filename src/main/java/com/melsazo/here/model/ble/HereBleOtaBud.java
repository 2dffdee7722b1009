/*
 * A HereBleBud variant for firmware updates that waits before service discovery and never bonds.
 */
package com.melsazo.here.model.ble;

import bolts.Continuation;
import bolts.Task;

import com.melsazo.here.Log;

public class HereBleOtaBud extends  HereBleBud{
    private static final String TAG = HereBleOtaBud.class.getSimpleName();

    protected HereBleOtaBud(String address, HereBleBudDelegate delegate) {
        super(address, delegate);
    }

    @Override
    protected Task<Void> discoverServices() {
        // make sure device cache is refreshed before retrieving the services
        refreshDeviceCache(getGatt());

        // After refreshDeviceCache, waits 2000 ms and then runs the base discovery on sExecutor;
        // the returned task finishes when that discovery does.
        return Task.delay(2000).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                return HereBleOtaBud.super.discoverServices();
            }
        }, sExecutor);
    }

    /**
     * Resolves at once with null, so callers chaining on bonding carry on without pairing.
     */
    @Override
    protected Task<Void> createBond() {
        Log.w(TAG, "createBond skipped for OTA bud");
        return Task.forResult(null);
    }
}
