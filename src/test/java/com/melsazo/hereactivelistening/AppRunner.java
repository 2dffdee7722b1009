package com.melsazo.hereactivelistening;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager.Preference;
import com.parse.server.ParseServer;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host's part: starts activities as Android would and runs the app until it settles. */
public final class AppRunner {
    private static ParseServer parseServer;
    private static App hostApp;

    private AppRunner() {}

    /** Every activity started through this runner since prepareHost, in order. */
    public static final List<Activity> started = new ArrayList<>();

    /** Starts the activity that the intent names and follows every screen the app opens after it. */
    public static Activity launch(Intent intent) {
        prepareHost();
        return follow(start(intent));
    }

    /** What the device gives an installed app: its install-time permissions, BLE and a media decoder. */
    public static void prepareHost() {
        started.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        if (hostApp != App.getInstance()) {
            hostApp = App.getInstance();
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
        }
        // No way out of this machine: HTTPS (Segment's settings fetch and uploads) meets a closed local port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        try {
            // The app's Parse talks to the stand-in server, on whatever port it got.
            parseField("ParseRESTCommand", "server").set(null, new URL(parseServer().url()));
            // Parse made its queue of commands to send later before it was let watch the network, so the queue
            // never sends; it makes a new one.
            Object queue = parseField("Parse", "eventuallyQueue").get(null);
            if (queue != null && parseField("ParseCommandCache", "notifier").get(queue) == null) {
                parseField("Parse", "eventuallyQueue").set(null, null);
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Parse server stand-in, started once for all tests on a free port of this machine. */
    public static ParseServer parseServer() {
        if (parseServer == null) {
            try {
                parseServer = new ParseServer(RuntimeEnvironment.getApplication().getString(R.string.parse_application_id), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return parseServer;
    }

    /** Registers a new user (full name "Ann Lee", password "secret1") through the app, who stays signed in. */
    public static IUser signedInUser() {
        prepareHost();
        App.getInstance().initializeAsync(() -> {});
        settle();
        IUserManager users = App.getInstance().getAppGraphComponent().getUserManager();
        String email = "ann" + System.nanoTime() + "@example.com";
        users.signUpUser(users.createUser("Ann Lee", email, "secret1"), event -> {});
        settle();
        return users.getCurrentUser();
    }

    public static Activity start(Intent intent) {
        if (App.getInstance() != null && App.getInstance().isInitialized()) {
            // A device runs each test in a new process; this JVM keeps the demo device from the last one.
            ContextProvider.getModelComponent().inject(DemoDevice.sDefaultDemoDevice);
        }
        try {
            String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            // As on Android, an activity that finishes in onCreate is destroyed without being started.
            if (controller.get().isFinishing()) {
                controller.destroy();
            } else {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            started.add(controller.get());
            return controller.get();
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

    /** Sets a preference as the app would have stored it in an earlier run. */
    public static void setPreference(Preference preference, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(preference.getKey(), value).commit();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (!backgroundBusy() && shadowOf(Looper.getMainLooper()).isIdle()) {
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

    /** Whether a background task (App's initialization among them) or a Parse request or saved command is pending. */
    private static boolean backgroundBusy() {
        try {
            for (Object pool : new Object[] {parseField("ParseRequest", "NETWORK_EXECUTOR").get(null), Task.BACKGROUND_EXECUTOR}) {
                if (((ThreadPoolExecutor) pool).getActiveCount() + ((ThreadPoolExecutor) pool).getQueue().size() > 0) {
                    return true;
                }
            }
            Method pending = Class.forName("com.parse.ParseCommandCache").getDeclaredMethod("getPendingCount");
            pending.setAccessible(true);
            return (Integer) pending.invoke(null) > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field parseField(String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName("com.parse." + className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
