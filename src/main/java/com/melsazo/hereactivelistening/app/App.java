/*
 * Runs application start-up in two stages. onCreate stores the static instance and sets up deep
 * links, the GIF library, crash reporting, Parse and default fonts. The first initializeAsync call
 * then starts a background task that builds the model and app components. A continuation follows
 * that sets debug flags, initializes the model, injects App's fields and registers App on the bus.
 * finishInitialization marks the app initialized on the UI thread and calls each listener still
 * held. A lock and two volatile flags ensure only the first initializeAsync call starts this work,
 * while later callers just wait for the callback.
 */
package com.melsazo.hereactivelistening.app;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.melsazo.here.ContextProvider;
import com.melsazo.here.HostIdentifier;
import com.melsazo.here.model.DaggerModelComponent;
import com.melsazo.here.model.EventBusModule;
import com.melsazo.here.model.ModelComponent;
import com.melsazo.here.model.ModelComponentProvider;
import com.melsazo.here.model.PlatformModule;
import com.melsazo.here.model.ble.BleManager;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.ble.HereBleOtaFirmwareWriter;
import com.melsazo.here.model.impl.UserManagerImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.app.modules.AndroidServiceModule;
import com.melsazo.hereactivelistening.app.modules.AppGraphComponent;
import com.melsazo.hereactivelistening.app.modules.DaggerAppGraphComponent;
import com.melsazo.hereactivelistening.app.platform.PlatformImpl;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.navigation.Navigation;
import com.parse.Parse;
import com.segment.analytics.Analytics;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import pl.droidsonroids.gif.LibraryLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application implements ModelComponentProvider {

	/**
	 * Both are null until mAppGraphComponent.inject(App.this) runs in the initialization
	 * continuation.
	 */
	@Inject HereBleDeviceProvider bleDeviceProvider;
	@Inject Bus bus;

	private static App instance;
    private static final String logTag = App.class.getSimpleName();
	/**
	 * Both components stay null until the background callable builds them, so their getters return
	 * null before initialization.
	 */
	protected ModelComponent mModelComponent;

	protected AppGraphComponent mAppGraphComponent;
	private final Object lock = new Object();
	/**
	 * Volatile so isInitialized, which reads without the lock, sees writes made on other threads.
	 */
	private volatile boolean initializing;
	private volatile boolean initialized;
	/**
	 * Weakly keyed: a listener that nothing else references can be collected before it is called,
	 * and adding the same listener twice keeps one entry.
	 */
	private final Set<OnAppInitializedListener> initListeners = Collections.newSetFromMap(new WeakHashMap<OnAppInitializedListener, Boolean>());

	/**
	 * @return the application instance, set in onCreate().
	 */
	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		Navigation.registerDeepLinkHandlers();
		LibraryLoader.initialize(this);

		final Crashlytics crashlytics = new Crashlytics.Builder()
				.core(new CrashlyticsCore.Builder()
						.disabled(false)
						.build())
				.build();
		Fabric.with(this, crashlytics, crashlytics);

		// Parse signs users in and keeps their profiles, on the server the resources name.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());

		// enforce use of Gotham font across all platform TextViews.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath(getString(R.string.font_path_gotham_book))
				.setFontAttrId(R.attr.fontPath)
				.build());
	}

	@Override
	public ModelComponent getModelComponent() {
		return mModelComponent;
	}

	public AppGraphComponent getAppGraphComponent() {
		return mAppGraphComponent;
	}

	public boolean isInitialized() { return initialized; }

	/**
	 * Posted to the UI thread through Bolts, so the flags flip and the listeners run on the main
	 * thread.
	 */
	private void finishInitialization() {
		Callable<Void> callable = new Callable<Void>() {
			@Override
			public Void call() {
				// Copied under the lock: a listener added after initialized is set is called by
				// initializeAsync itself, and the set may change while the copy is walked.
				final List<OnAppInitializedListener> listeners;
				synchronized (lock) {
					initializing = false;
					initialized = true;
					listeners = new ArrayList<>(initListeners);
				}

                Log.d(logTag, "App has been successfully initialized");

				// Called after the lock is released, so the lock is not held while listener code
				// runs.
				for (OnAppInitializedListener listener : listeners) {
					listener.onAppInitialized();
				}

				return null;
			}
		};
		Task.call(callable, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Use this to be notified when initializeAsync has finished.
	 */
	public void initializeAsync(OnAppInitializedListener listener) {
		synchronized (lock) {
			initListeners.add(listener);
			// Once started, later calls only register. During initialization the listener waits
			// for finishInitialization; afterwards it is called right away on the caller's thread,
			// inside the lock.
			if (initializing || initialized) {
				if (initialized) {
					listener.onAppInitialized();
				}
				return;
			}

			// Set inside the lock before any work starts, so a concurrent second call takes the
			// early return above.
			initializing = true;

			Callable<Void> callable = new Callable<Void>() {
				@Override
				public Void call() {
					ContextProvider.init(App.this);


					if (HereBuildConfig.isDebuggingBuild()) {
						Log.i("HEREWEGO", "THE HERE EXPERIENCE IS STARTING");
						Log.i(logTag, "#####################################");
						Log.i(logTag, "App build: " + HereBuildConfig.getBuildIdentifier());
						Log.i(logTag, "Manuf: " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Hardware: " + Build.HARDWARE);
						Log.i(logTag, "OS: " + Build.VERSION.SDK_INT);
						Log.i(logTag, "#####################################");
					}

					// The lifecycle manager checks isInitialized before reporting, so foreground
					// and background reports begin only once finishInitialization has run.
					App.this.registerActivityLifecycleCallbacks(new ActivityLifecycleManager());

					// set up the Analytics singleton with a placeholder key; SegmentAnalyticsEngine uses this singleton.
					Analytics.setSingletonInstance(
							new Analytics.Builder(App.this, "fake").build()
					);
					// ThreadEnforcer.ANY lets events be posted from any thread; the same
					// EventBusModule instance goes to both component builders.
					Bus bus = new Bus(ThreadEnforcer.ANY);
					EventBusModule eventBusModule = new EventBusModule(bus);
					PlatformModule platformModule = new PlatformModule(new PlatformImpl());
					// The model component is built first because the app graph builder takes it as
					// a dependency.
					mModelComponent = DaggerModelComponent.builder()
							.platformModule(platformModule).eventBusModule(eventBusModule).build();
					mAppGraphComponent = DaggerAppGraphComponent.builder()
							.modelComponent(mModelComponent)
							.eventBusModule(eventBusModule)
							.androidServiceModule(new AndroidServiceModule(App.this)).build();

					return null;
				}
			};

			// Attached through onSuccess, so it is skipped if the background callable threw.
			final Continuation cont = new Continuation<Void, Void>() {
				@Override
				public Void then(final Task<Void> task) {

					// Configure all debugging settings
					UserManagerImpl.sDangerousAllowDemoUser = HereBuildConfig.isDevBuild();
					BleManager.sLogAllScannedDevices = HereBuildConfig.isDebuggingBuild() && !HereBuildConfig.isDevBuild();
					HereBleOtaFirmwareWriter.sLogsEnabled = HereBuildConfig.isDevBuild();

					IAppModel model = mAppGraphComponent.getAppModel();
					model.initialize();
					// Identifies this host, for example platform "android" with SDK level 23
					// passed as the string "23", followed by manufacturer, model and device names.
					model.setHostIdentifier(new HostIdentifier("android",
                            Integer.toString(Build.VERSION.SDK_INT),
                            Build.MANUFACTURER,
                            Build.MODEL,
							Build.DEVICE));

					// Must come before the bus registration and the device provider registration
					// below, which read the bus and bleDeviceProvider fields this fills.
					App.this.mAppGraphComponent.inject(App.this);

					App.this.mAppGraphComponent.getUserManager()
							.setUserManagerDelegate(mAppGraphComponent.getUserManagerDelegate());

					App.this.bus.register(App.this);

                    model.registerDeviceProvider(App.this.bleDeviceProvider);

					// Called last, so listeners are notified only after the graph, model and bus
					// are fully wired.
					finishInitialization();

					return null;
				}
			};

			// continueWith runs whether or not an earlier stage failed; a fault from the callable
			// or the continuation is rethrown on the main thread, where the uncaught
			// RuntimeException ends the app.
			Task.callInBackground(callable).onSuccess(cont).continueWith(new Continuation<Void, Void>() {
				@Override
				public Void then(final Task<Void> task) {
					if (task.isFaulted()) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								throw new RuntimeException("Error intializing app", task.getError());
							}
						});
					}
					return null;
				}
			});
		}
	}

	public interface OnAppInitializedListener {
		void onAppInitialized();
	}
}
