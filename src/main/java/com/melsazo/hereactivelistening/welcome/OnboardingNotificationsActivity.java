/*
 * Records whether the user wants push notifications, then moves on to the microphone permission
 * screen. Both buttons go through the same three steps: report the choice to analytics, store the
 * PushNotifEnabled preference, and navigate. No system permission is requested here; only the
 * answer is kept.
 */
package com.melsazo.hereactivelistening.welcome;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;

@ContentView(R.layout.activity_onboarding_notifications)
public class OnboardingNotificationsActivity extends BaseActivity {
    private static final String logTag = OnboardingNotificationsActivity.class.getSimpleName();

    @OnClick(R.id.onboarding_notifications_enable_button)
    void onEnableNotifClick(){
        onNotificationsEnabled();
    }

    @OnClick(R.id.onboarding_notifications_deny_button)
    void onDenyNotifClick(){
        onNotificationsDenied();
    }

    void onNotificationsEnabled(){
        Log.i(logTag, "User enabled notifications");
        getHereAnalyticsEngine().pushNotifsPermissions(true);
        getPreferencesManager().setPreference(IDopplerPreferencesManager.Preference.PushNotifEnabled, true);
        navigateToMicPermission();
    }

    void onNotificationsDenied(){
        Log.i(logTag, "User does not want notifications");
        getHereAnalyticsEngine().pushNotifsPermissions(false);
        getPreferencesManager().setPreference(IDopplerPreferencesManager.Preference.PushNotifEnabled, false);
        navigateToMicPermission();
    }

    /**
     * finish is called after starting the next screen, so this step leaves the back stack and
     * cannot be reopened with back.
     */
    void navigateToMicPermission(){
        startActivity(OnboardingMicPermissionActivity.getNavigationIntent(this));
        finish();
    }

    /**
     * Callers use this intent to open the screen; it carries no extras.
     */
    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, OnboardingNotificationsActivity.class);
    }
}
