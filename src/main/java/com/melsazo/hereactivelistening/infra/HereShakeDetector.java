package com.melsazo.hereactivelistening.infra;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;

import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.app.debugging.DebugUtils;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.squareup.seismic.ShakeDetector;

/**
 * Combines a regular {@link ShakeDetector} with the app's configurable invocation flags, such
 * as the off/on switch for Shake and Send.
 */
public class HereShakeDetector {
    /**
     * The timestamp is static, so the 4 second gap applies across every HereShakeDetector
     * instance, not per instance.
     */
    static final String logTag = HereShakeDetector.class.getSimpleName();
    ShakeDetector shakeDetector;
    ShakeDetector.Listener listener;
    static long lastShakeTimestamp = 0;

    public HereShakeDetector(ShakeDetector.Listener listener) {
        this.listener = listener;
    }

    /**
     * This wrapper sits between seismic and the caller's listener, so throttling and logging
     * happen before the caller ever hears a shake.
     */
    ShakeDetector.Listener shakeListener = new ShakeDetector.Listener() {
        @Override
        public void hearShake() {

            // Ensure shakes don't happen too close together by specifying a minimum 4 second gap between shakes processed
            final long MINIMUM_SHAKE_GAP_NANOS = 4_000_000_000L;
            long nowNanoTime = System.nanoTime();
            // Uses nanoTime, a monotonic clock, so changes to the wall clock can't open or close
            // the gap.
            if (nowNanoTime - lastShakeTimestamp > MINIMUM_SHAKE_GAP_NANOS) {
                Log.v(logTag, "shake detected. nowNanoTime=" + nowNanoTime + " sLastShakeTimestamp=" + lastShakeTimestamp + " listener=" + listener.getClass().getSimpleName());
                lastShakeTimestamp = nowNanoTime;

                // Now hear the shake!
                DebugUtils.logNetworkConnectivity();
                listener.hearShake();
            }
        }
    };

    /**
     * Each call builds a new ShakeDetector. When Shake and Send is disabled, or there is no
     * SensorManager, nothing is started and shakeDetector stays unset.
     */
    public void start() {
        if (HereBuildConfig.isShakeAndSendEnabled()) {
            SensorManager sensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                shakeDetector = new ShakeDetector(shakeListener);
                shakeDetector.start(sensorManager);
            }
        }
    }

    public void stop() {
        if (HereBuildConfig.isShakeAndSendEnabled()) {
            shakeDetector.stop();
        }
    }
}
