package com.melsazo.hereactivelistening;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.hereactivelistening.app.App;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;

import bolts.Task;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host's part: starts activities as Android would and runs the app until it settles. */
public final class AppRunner {
    private AppRunner() {}

    /** Starts the activity that the intent names and follows every screen the app opens after it. */
    public static Activity launch(Intent intent) {
        prepareHost();
        return follow(start(intent));
    }

    /** What the device gives an installed app: its install-time permissions, BLE and a media decoder. */
    public static void prepareHost() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        try {
            // A new process has no Segment clients yet.
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // No way out of this machine: HTTPS (Segment's settings fetch and uploads) meets a closed local port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    public static Activity start(Intent intent) {
        if (App.getInstance() != null && App.getInstance().isInitialized()) {
            // A device runs each test in a new process; this JVM keeps the demo device from the last one.
            ContextProvider.getModelComponent().inject(DemoDevice.sDefaultDemoDevice);
        }
        try {
            String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> activity = Robolectric.buildActivity(cls, intent).create();
            // Android runs no more of the lifecycle of an activity that finishes in onCreate.
            return (activity.get().isFinishing() ? activity.destroy() : activity.start().postCreate(null).resume().visible()).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app until it settles, starting each activity of this app that it asks for; returns the last one. */
    public static Activity follow(Activity current) {
        for (int i = 0; i < 20; i++) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return current;
            }
            current = start(next);
        }
        return current;
    }

    /** The app's event bus. */
    public static Bus bus() {
        try {
            Field field = App.class.getDeclaredField("bus");
            field.setAccessible(true);
            return (Bus) field.get(App.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background work finish and runs the main looper, timers included, until nothing is left to do. */
    public static void settle() {
        long end = System.currentTimeMillis() + 20_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            boolean busy = App.getInstance() != null && !App.getInstance().isInitialized()
                    || ((ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR).getActiveCount() > 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
