/*
 * Callbacks the pairing fragment uses to report success or failure to its host, plus a hook for
 * restarting pairing.
 */
package com.melsazo.hereactivelistening.pairing;

import android.support.annotation.Nullable;

import com.melsazo.here.model.interfaces.IDevice;

public interface PairHereBleBudsListener {

    void onPairingSucceeded(IDevice device);

    void onPairingFailed(PairError error, @Nullable Object details);

    void retryPairing();
}
