package com.melsazo.hereactivelistening.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.app.modules.AppGraphComponent;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.navigation.Navigation;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.welcome.WelcomeActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The responsibility of this Activity is to kick off our async {@link App} initialization, and then
 * when BOTH that's complete AND a minimum on-screen time (currently 1 second) has elapsed, then
 * to navigate to another screen based upon the current onboarding state.
 */
public class SplashActivity extends AppCompatActivity implements App.OnAppInitializedListener {
    /**
     * Volatile because onAppInitialized may run off the main thread while this value is written in
     * onResume.
     */
    private volatile long resumeTimeNanos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App app = App.getInstance();

        boolean alreadyInitialized = app.isInitialized();
        // Initialization still runs either way. When the App is already initialized, the callback
        // simply arrives without a layout ever being shown.
        if (!alreadyInitialized) {
            // Only show a layout while the App isn't initialized yet, so we don't get a flicker
            // on every redundant call to onCreate
            setContentView(R.layout.activity_splash);
        }
        // Kick off our asynchronous App-state initialization
        app.initializeAsync(this);
    }

    void navigateToNext() {
        AppGraphComponent appGraphComponent = App.getInstance().getAppGraphComponent();
        final IDopplerPreferencesManager preferencesManager = appGraphComponent.getPreferencesManager();
        appGraphComponent.getAppModel();

        // First check if someone has given us a forward intent, e.g. when forwarded to the splash
        // screen as part of a general auth gate.
        Intent pendingIntent = getIntent().getParcelableExtra("EXTRA_FORWARD_INTENT");
        Intent intent;
        if (pendingIntent != null && isOwnActivityIntent(pendingIntent)) {
            intent = pendingIntent;
            Bundle pendingBundle = getIntent().getBundleExtra("EXTRA_FORWARD_INTENT_SAVED_STATE");
            intent.putExtra(BaseActivity.EXTRA_SAVED_INSTANCE_STATE, pendingBundle);
        } else {
            Boolean hasFinishedOnboardingCompletely = (Boolean) preferencesManager.getPreference(IDopplerPreferencesManager.Preference.HasFinishedOnboardingCompletely);
            if (hasFinishedOnboardingCompletely) {
                intent = Navigation.getIntentForSuccessfulSignIn(this);
            } else {
                intent = WelcomeActivity.getNavigationIntent(this);
            }
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen doesn't
        // return here.
        finish();
    }

    private boolean isOwnActivityIntent(Intent forwardIntent) {
        ComponentName target = forwardIntent.resolveActivity(getPackageManager());
        if (target == null || !getPackageName().equals(target.getPackageName())) {
            return false;
        }
        // The component is pinned to the activity just checked, so the intent can't later resolve
        // to a different app.
        forwardIntent.setComponent(target);
        // URI grant flags are cleared so a forwarded intent can't pass URI permissions on to the
        // target.
        forwardIntent.setFlags(forwardIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeNanos = System.nanoTime();
    }

    @Override
    public void onAppInitialized() {

        // Worked example: if initialization finishes 300 ms after onResume, the splash waits
        // another 700 ms. At 1500 ms the delay is clamped to 0.
        long elapsedMillisSinceResumed = (System.nanoTime() - resumeTimeNanos) / 1_000_000;
        long extraMillisToShowSplash = 1000 - elapsedMillisSinceResumed;
        if (extraMillisToShowSplash < 0) {
            extraMillisToShowSplash = 0;
        }
        // Posting to the main looper makes navigateToNext run on the UI thread, whatever thread
        // delivered the callback. A splash the user has closed (Back) by then opens nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    navigateToNext();
                }
            }
        }, extraMillisToShowSplash);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public static Intent getNavigationIntent(Context contextForNavigation) {
        return new Intent(contextForNavigation, SplashActivity.class);
    }

    /**
     * The saved state is passed back to the forwarded activity as "EXTRA_SAVED_INSTANCE_STATE" by
     * navigateToNext.
     */
    public static Intent getNavigationIntent(Context contextForNavigation, Intent activityToForward, Bundle forwardingSavedState) {
        Intent intentForNavigation = getNavigationIntent(contextForNavigation);
        intentForNavigation.putExtra("EXTRA_FORWARD_INTENT", activityToForward);
        intentForNavigation.putExtra("EXTRA_FORWARD_INTENT_SAVED_STATE", forwardingSavedState);
        return intentForNavigation;
    }
}
