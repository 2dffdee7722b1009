package com.melsazo.hereactivelistening;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager.Preference;
import com.parse.server.ParseServer;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import bolts.Task;
import buds.StandInBuds;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host's part: starts activities as Android would and runs the app until it settles. */
public final class AppRunner {
    private static ParseServer parseServer;
    private static App hostApp;

    private AppRunner() {}

    /** Every activity started through this runner since prepareHost, in order. */
    public static final List<Activity> started = new ArrayList<>();

    /** The task's activities, bottom first: the top one is resumed, the others are stopped. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The request each activity started for a result answers. */
    private static final Map<Activity, ShadowActivity.IntentForResult> resultTo = new HashMap<>();

    /** Starts the activity that the intent names and follows every screen the app opens after it. */
    public static Activity launch(Intent intent) {
        prepareHost();
        return follow(start(intent));
    }

    /** What the device gives an installed app: its install-time permissions, BLE and a media decoder. */
    public static void prepareHost() {
        started.clear();
        screens.clear();
        resultTo.clear();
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

    /** The Parse server stand-in, started once for the tests of this JVM on a free port of this machine. */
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

    /** Bluetooth LE on, the location permission granted as the user grants it, and the stand-in pair of buds in range. */
    public static StandInBuds budsInRange() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        setBluetooth(true);
        return new StandInBuds(app);
    }

    /**
     * What a run in which the pair was paired leaves behind: onboarding finished, the pair known and last active, and
     * the pair's own stored state with these fields of HereBleDevice.DevicePersistableState (JSON, "" for none).
     */
    public static void pairedBefore(StandInBuds buds, String pairFields) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String left = buds.left.device.getAddress();
        String right = buds.right.device.getAddress();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HasFinishedOnboardingCompletely", true).commit();
        write("com.melsazo.here.model.ble.HereBleDeviceProvider.ProviderPersistableState",
                "{\"known_devices\":[{\"left_bud_id\":\"" + left + "\",\"right_bud_id\":\"" + right + "\"}]}");
        write("com.melsazo.here.model.impl.AppModel.DeviceManager.DeviceManagerPersistableState",
                "{\"mProvisionedDeviceIds\":[\"" + left + ":" + right + "\"]}");
        write("com.melsazo.here.model.ble.HereBleDevice.DevicePersistableState." + left + ":" + right,
                "{\"mDeviceId\":\"" + left + ":" + right + "\"" + (pairFields.isEmpty() ? "" : "," + pairFields) + "}");
    }

    /** The dashboard of a user signed in earlier, once the pair paired before (with these stored fields) is active. */
    public static DashboardActivity dashboardWithBuds(StandInBuds buds, String pairFields) throws IOException {
        pairedBefore(buds, pairFields);
        signedInUser();
        DashboardActivity dashboard = (DashboardActivity) launch(SplashActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        until(() -> !ContextProvider.getModelComponent().getAppModel().getActiveOrDemoDevice().isDemoDevice());
        return dashboard;
    }

    /** The first view at or below this one that shows the text. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void write(String file, String json) throws IOException {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), file).toPath(), json.getBytes());
    }

    /** Turns Bluetooth on or off, as the system does: the adapter's state changes and is broadcast. */
    public static void setBluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        int previous = adapter.getState();
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
    }

    /** Starts the activity over the current one, which is paused, then stopped (or destroyed if it finished). */
    public static Activity start(Intent intent) {
        if (App.getInstance() != null && App.getInstance().isInitialized()) {
            // A device runs each test in a new process; this JVM keeps the demo device from the last one.
            ContextProvider.getModelComponent().inject(DemoDevice.sDefaultDemoDevice);
        }
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        ShadowActivity.IntentForResult forResult = null;
        if (below != null) {
            below.pause();
            forResult = shadowOf(below.get()).peekNextStartedActivityForResult();
            forResult = forResult != null && intent.filterEquals(forResult.intent)
                    ? shadowOf(below.get()).getNextStartedActivityForResult() : null;
        }
        ActivityController<? extends Activity> screen;
        try {
            String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
            screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        started.add(screen.create().get());
        if (forResult != null) {
            resultTo.put(screen.get(), forResult);
        }
        if (screen.get().isFinishing()) {
            // Finished in onCreate: Android destroys it without starting it.
            screen.destroy();
            if (below != null) {
                below.resume();
            }
            return screen.get();
        }
        screens.add(screen.start().postCreate(null).resume().visible());
        if (below != null) {
            below.stop();
        }
        return top();
    }

    /** The activity on top, the one the user sees (null when none is left). */
    public static Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Runs the app until it settles, starting each activity of this app that it asks for; returns the last one. */
    public static Activity follow(Activity current) {
        for (int i = 0; i < 20; i++) {
            if (!nextScreen()) {
                settle();
                if (!nextScreen()) {
                    break;
                }
            }
        }
        return screens.isEmpty() ? current : top();
    }

    /** Runs the app at ten times real speed, following its screens, until the condition holds (at most a minute). */
    public static Activity until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in a minute");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            nextScreen();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return top();
    }

    /** Starts the next activity asked for, if any, then closes finished ones (resuming the one that comes back on top). */
    private static boolean nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        boolean opened = next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
        if (opened) {
            start(next);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                if (i == screens.size() - 1) {
                    screen.pause().stop();
                    ShadowActivity.IntentForResult forResult = resultTo.remove(screen.get());
                    if (i > 0 && forResult != null) {
                        // The activity that asked for the result gets it before it comes back on top.
                        shadowOf(screens.get(i - 1).get()).receiveResult(forResult.intent,
                                shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                    }
                    if (i > 0) {
                        screens.get(i - 1).restart().resume();
                    }
                }
                screen.destroy();
                screens.remove(i);
            }
        }
        return opened;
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
