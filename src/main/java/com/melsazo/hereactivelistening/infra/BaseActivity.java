/*
 * Gives every screen a shared startup and lifecycle. onCreate sends the user to SplashActivity
 * when the App singleton is not initialized; otherwise it restores any saved state carried in the
 * intent, and onCreateEx then injects dependencies, listens for sign-out and applies the
 * class-level RequiresSignIn and ContentView annotations. The injected Otto bus is shared with
 * subclasses: the activity itself is registered between onStart and onStop, while the permission
 * subscriber and shake detector are active only between onResume and onPause. Location permission
 * requests arrive as bus events, and their callbacks wait in permissionRunnables until
 * onRequestPermissionsResult consumes them. Volume keys adjust the active device unless it is the
 * demo device.
 */
package com.melsazo.hereactivelistening.infra;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.melsazo.here.model.ble.BleUtils;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.app.modules.AppGraphComponent;
import com.melsazo.hereactivelistening.hacks.sharedelements.LeakFreeSupportSharedElementCallback;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.melsazo.hereactivelistening.navigation.Navigation;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.registration.UserSignInActivity;
import com.melsazo.hereactivelistening.settings.logs.ShareLogsActivity;
import com.melsazo.hereactivelistening.toasts.ToastViewManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.seismic.ShakeDetector;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Abstract base class for all activities.
 * Holds common code that all activities use.
 */
public abstract class BaseActivity extends AppCompatActivity implements ShakeDetector.Listener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set only when onCreate hands off to the splash screen. onDestroy then skips onDestroyEx,
     * because injection and bus registration never happened and bus would still be null.
     */
    private boolean redirectedToSplash;

    @Inject Bus bus;
    @Inject IAppModel appModel;
    @Inject IUserManager userManager;
    @Inject ToastViewManager toastViewManager;
    @Inject HereAnalyticsEngine hereAnalyticsEngine;

    /**
     * Started in onResume and stopped in onPause, so hearShake can fire only while this activity
     * is in the foreground.
     */
    HereShakeDetector shakeDetector;

    /**
     * Event handler when user logs out.
     */
    final Object logoutSubscriber = new Object()
    {
        // Finishes the activity only for a sign-out that completed without an exception; a failed
        // sign-out leaves the screen open.
        @Subscribe public void onLogoutEvent(IUserManager.SignOutEvent e)
        {
            if (e.mException == null)
            {
                onUserLoggedOut();
            }
        }
    };

    /**
     * Interface to handle permission grant result.
     */
    public interface PermissionResultRunnable
    {
        public void onPermissionResult(String permission, boolean granted);
    }

    /**
     * Mapping from permission to a runnable that handles permission granted/not granted events.
     */
    Map<String, PermissionResultRunnable> permissionRunnables = new HashMap<>();

    /**
     * Event handler to request permissions.
     */
    final Object blePermissionSubscriber = new Object()
    {
        // Supplies a new request code for each request (1, 2, 3, ...). Results are matched by
        // permission name in onRequestPermissionsResult, not by this code.
        final AtomicInteger requestCodes = new AtomicInteger(0);

        @TargetApi(Build.VERSION_CODES.M)
        @Subscribe public void onRequestBlePermissionsEvent(final BleUtils.RequestBlePermissionsEvent event)
        {
            Log.d(TAG, "Processing RequestBlePermissionsEvent, " + this);

            // The map is keyed by permission, so a second request made before the first result
            // arrives replaces the earlier event's callbacks, and only the latest event's
            // runnables run.
            permissionRunnables.put(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionResultRunnable()
            {
                @Override
                public void onPermissionResult(String permission, boolean granted)
                {
                    if (granted && event.mRunAfterGranted != null)
                    {
                        event.mRunAfterGranted.run();
                    }
                    else if (!granted && event.mRunIfNotGranted != null)
                    {
                        event.mRunIfNotGranted.run();
                    }
                }
            });

            // requestPermissions is the API 23 runtime-permission call, hence the TargetApi
            // annotation; the answer comes back through onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCodes.incrementAndGet());
        }
    };

    /**
     * This is final and only forwards to super, so subclasses cannot hook the persistable-state
     * variant, and all setup stays in the single-argument onCreate and onCreateEx.
     */
    @SuppressWarnings("unused")
    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState)
    {
        Intent intent = getIntent();

        // If app has not been initialized we redirect to splash activity.
        if (!App.getInstance().isInitialized())
        {
            // super.onCreate must still run before finish(). Passing null drops the state here
            // because savedInstanceState is forwarded to the splash screen inside the navigation
            // intent instead.
            super.onCreate(null);
            startActivity(SplashActivity.getNavigationIntent(this, intent, savedInstanceState));
            finish();
            redirectedToSplash = true;
            return;
        }

        // If we were handed a Bundle that was previously placed there, use that instead.
        if (intent.hasExtra(EXTRA_SAVED_INSTANCE_STATE))
        {
            // A Bundle carried in the intent takes precedence over the platform's
            // savedInstanceState. Removing the extra afterwards keeps a later recreation of this
            // activity from reapplying the same Bundle.
            savedInstanceState = intent.getParcelableExtra(EXTRA_SAVED_INSTANCE_STATE);
            intent.removeExtra(EXTRA_SAVED_INSTANCE_STATE);
        }

        // Built before super.onCreate, so it already exists when onResume starts it.
        shakeDetector = new HereShakeDetector(this);

        // onCreateEx runs only on this path, so subclasses never see it for an activity that was
        // redirected to the splash screen.
        super.onCreate(savedInstanceState);
        onCreateEx(savedInstanceState);
    }

    /**
     * Injection must come first, because bus, userManager and the other fields stay null until
     * inject(this) runs. Overrides must call super; the layout and ButterKnife bindings exist only
     * after it returns.
     */
    @CallSuper
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {

        // inject this class
        getAppGraphComponent().inject(this);

        bus.register(logoutSubscriber);

        // if annotated with ContentView set the layout
        for (Annotation a : this.getClass().getDeclaredAnnotations())
        {
            // if class requires a signed-in user
            if (a instanceof RequiresSignIn)
            {
                // if no user, put up the sign-in activity
                if (userManager.getCurrentUser() == null)
                {
                    // finish() this activity
                    Log.w(TAG, "Finishing because this activity requires user to be signed in");

                    // Saves this activity's intent so the app comes back here after sign-in,
                    // finishes this screen and opens sign-in. The break ends the loop, so any
                    // annotation not yet visited, including a ContentView, is not applied.
                    Navigation.setIntentForSuccessfulSignInOrOnboarding(getIntent()); // Jump back here after sign-in
                    finish();
                    startActivity(UserSignInActivity.getNavigationIntent(this));
                    break;
                }
            }
            else if (a instanceof ContentView)
            {
                // getDeclaredAnnotations sees only annotations declared on the concrete subclass,
                // not inherited ones. ButterKnife.bind must follow setContentView so the bound
                // views can be found.
                int layoutId = ((ContentView)a).value();
                setContentView(layoutId);
                ButterKnife.bind(this);
            }
        }

        // Use leak-free shared element callbacks for enter and exit transitions.

        ActivityCompat.setEnterSharedElementCallback(this,
            new LeakFreeSupportSharedElementCallback());

        ActivityCompat.setExitSharedElementCallback(this,
            new LeakFreeSupportSharedElementCallback());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The activity's own @Subscribe methods receive events only while it is started; onStop
        // unregisters it.
        bus.register(this);
        toastViewManager.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        bus.unregister(this);
        toastViewManager.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered only while resumed, so among several live activities only the foreground one
        // answers a RequestBlePermissionsEvent.
        bus.register(blePermissionSubscriber);
        shakeDetector.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        shakeDetector.stop();
        bus.unregister(blePermissionSubscriber);
    }

    @Override
    protected final void onDestroy()
    {
        if (!redirectedToSplash)
        {
            onDestroyEx();
        }
        super.onDestroy();
    }

    /**
     * Runs only if onCreateEx ran. Overrides must call super so logoutSubscriber is unregistered
     * and the bus drops its reference to this destroyed activity.
     */
    @CallSuper
    protected void onDestroyEx()
    {
        bus.unregister(logoutSubscriber);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy applies custom fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Event handler when user logs out.
     * Kill this activity when user logs out.
     */
    protected void onUserLoggedOut()
    {
        // Default reaction to a successful sign-out; subclasses may override it.
        finish();
    }

    /**
     * Returns the app graph component.
     *
     */
    public AppGraphComponent getAppGraphComponent() {
        // The component belongs to the App singleton, so every activity, and every BaseFragment
        // through its host, injects from the same graph.
        return App.getInstance().getAppGraphComponent();
    }

    public IDopplerPreferencesManager getPreferencesManager() {
        return getAppGraphComponent().getPreferencesManager();
    }

    public HereAnalyticsEngine getHereAnalyticsEngine() {
        return hereAnalyticsEngine;
    }

    /**
     * Getter for app model.
     */
    public IAppModel getAppModel()
    {
        return appModel;
    }

    /**
     * Getter for event bus.
     */
    public Bus getBus()
    {
        return bus;
    }

    /**
     * Getter for user manager.
     */
    public IUserManager getUserManager()
    {
        return userManager;
    }

    protected ToastViewManager getToastViewManager()
    {
        return toastViewManager;
    }

    /**
     * Add runnable to be executed on permission grants on particular permission.
     */
    public void addPermissionRunnable(String permission, PermissionResultRunnable runnable)
    {
        // Replaces any runnable already waiting for the same permission.
        permissionRunnables.put(permission, runnable);
    }

    /**
     * Called when permission grant response comes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission in the result is handled by name, whatever the request code. remove()
        // makes a runnable fire at most once, and a permission with no pending runnable is only
        // logged. Example: permissions={ACCESS_COARSE_LOCATION} with
        // grantResults={PERMISSION_GRANTED} runs the pending runnable with granted=true.
        for (int i = 0; i < permissions.length; ++i)
        {
            boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            Log.d(TAG, "Permission result: perm=" + permissions[i] + ", granted=" + granted);
            PermissionResultRunnable runnable = permissionRunnables.remove(permissions[i]);
            if (runnable != null)
            {
                runnable.onPermissionResult(permissions[i], granted);
            }
        }
    }

    /**
     * Volume up/down key command interception
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean eventConsumed;
        IDevice activeDevice = getAppModel().getActiveOrDemoDevice();

        // A demo device keeps the default key handling.
        if (activeDevice.isDemoDevice()) {
            eventConsumed = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                // Volume keys change the active device's volume by one step. Returning true
                // consumes the event, so it does not fall through to the default volume handling.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    DeviceUtils.setVolumeDelta(activeDevice, 1, null);
                    eventConsumed = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    DeviceUtils.setVolumeDelta(activeDevice, -1, null);
                    eventConsumed = true;
                    break;
                default:
                    eventConsumed = super.onKeyDown(keyCode, event);
                    break;
            }
        }

        return eventConsumed;
    }

    @Override
    public void hearShake() {
        // Called by the shake detector while this activity is resumed; opens the log-sharing
        // screen.
        startActivity(ShareLogsActivity.getNavigationIntent(this));
    }

    /**
     * Intent extra key for a Bundle that onCreate uses in place of savedInstanceState.
     */
    public static final String EXTRA_SAVED_INSTANCE_STATE = "EXTRA_SAVED_INSTANCE_STATE";
}
