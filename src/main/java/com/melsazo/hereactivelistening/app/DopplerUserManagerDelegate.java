/*
 * Reacts to sign-up, sign-in and sign-out results from the user manager. Each handler treats a
 * null mException as success and reports the session change to the analytics engine with that
 * success flag and its reason, even when the operation failed. A successful sign-in starts the app
 * model and, if the user differs from the previous one, wipes stored preferences and known
 * devices. A successful sign-out stops the model. The constructor also registers the instance on
 * the event bus.
 */
package com.melsazo.hereactivelistening.app;

import android.util.Log;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.analytics.IAnalyticsEngine;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class DopplerUserManagerDelegate implements IUserManager.IUserManagerDelegate {
    public static String TAG = DopplerUserManagerDelegate.class.getSimpleName();

    final IAppModel appModel;
    final IUserManager userManager;
    final IDopplerPreferencesManager preferencesManager;
    final Bus bus;
    final HereAnalyticsEngine analyticsEngine;



    @Inject
    public DopplerUserManagerDelegate(IAppModel appModel,
                                      IUserManager userManager,
                                      IDopplerPreferencesManager preferencesManager,
                                      Bus bus,
                                      HereAnalyticsEngine analyticsEngine) {
        this.analyticsEngine = analyticsEngine;
        this.appModel = appModel;
        this.userManager = userManager;
        this.preferencesManager = preferencesManager;
        this.bus = bus;

        // Registered last, after every field is assigned, so nothing reaches this instance through
        // the bus before it is ready.
        this.bus.register(this);
    }

    @Override
    public void onUserSignUp(IUserManager.SignUpEvent event) {
        if (event.mException == null) {
            Log.d(TAG, "User signed up");
        }

        analyticsEngine.userSessionChanged(event.mException == null, IAnalyticsEngine.UserSessionChangedReason.SignUp);
    }

    @Override
    public void onUserSignIn(IUserManager.SignInEvent event) {
        if (event.mException == null) {
            Log.d(TAG, "User signed in. isDifferentFromPreviousUser=" + event.mIsDifferentFromPreviousUser);

            appModel.onStart();

            // Only when the account changed; signing in again as the same user keeps preferences
            // and known devices.
            if (event.mIsDifferentFromPreviousUser) {

                // clear all local values when authed user becomes a different user.
                preferencesManager.clearAllPreferences();

                appModel.clearKnownDevices();
            }
        }

        analyticsEngine.userSessionChanged(event.mException == null, IAnalyticsEngine.UserSessionChangedReason.SignIn);
    }

    @Override
    public void onUserSignOut(IUserManager.SignOutEvent event) {
        if (event.mException == null) {
            // A failed sign-out leaves the model running.
            appModel.onStop();
        }

        analyticsEngine.userSessionChanged(event.mException == null, IAnalyticsEngine.UserSessionChangedReason.SignOut);
    }
}
