package com.melsazo.hereactivelistening.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melsazo.hereactivelistening.app.debugging.Checkpoint;
import com.melsazo.hereactivelistening.app.debugging.DebugUtils;

/**
 * Tracker for Activity lifecycle events. Helps with several things:
 *  - Verbose logging of when an Activity's lifecycle methods run
 *  - Reports app foreground/background transitions across all Activities to analytics
 *  - Manages various checkpoints
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final String logTag = ActivityLifecycleManager.class.getSimpleName();
    /**
     * Bound to the main looper, so the delayed background check runs on the same thread as the
     * lifecycle callbacks. pausedCount and inBackground are unsynchronized and depend on that.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    int pausedCount;

    /**
     * Starts true, so the first resume after initialization reports a foreground event.
     */
    boolean inBackground = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.v(logTag, "onActivityCreated " + activity);

        DebugUtils.setCheckpoint(Checkpoint.ActivityCreated, activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.v(logTag, "onActivityStarted " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.v(logTag, "onActivityResumed " + activity);

        // The counter is increased on every pause and resume. A delayed callback posted in onPaused
        // only reports the app as backgrounded if the counter hasn't changed 5 seconds later,
        // so resuming here cancels any pending background report.
        incrementPausedCount();

        DebugUtils.setCheckpoint(Checkpoint.ActivityResumed, activity.getClass().getSimpleName());

        // While App is not initialized, inBackground stays true, so the foreground report is
        // retried on the next resume.
        if (inBackground && App.getInstance().isInitialized()) {
            inBackground = false;

            // only report foreground if we were previously in the background
            App.getInstance().getAppGraphComponent().getHereAnalyticsEngine().appForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.v(logTag, "onActivityPaused " + activity);

        // Example: a pause sets pauseId to 1. A resume within 5 s raises pausedCount to 2, so the
        // check sees 1 != 2 and reports nothing.
        final int pauseId = ++pausedCount;

        // 5 seconds of inactivity means you're in the background.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the app is still uninitialized when the check runs, nothing is reported and
                // inBackground keeps its value.
                if (pauseId == pausedCount && App.getInstance().isInitialized()) {
                    App.getInstance().getAppGraphComponent().getHereAnalyticsEngine().appBackground();

                    inBackground = true;
                }
            }
        }, 5000);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.v(logTag, "onActivityStopped " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.v(logTag, "onActivitySaveInstanceState " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.v(logTag, "onActivityDestroyed " + activity);
    }

    void incrementPausedCount() {
        pausedCount++;
    }
}
