/*
 * Asks for microphone access during onboarding and records the user's answer before moving on to
 * the all-done screen. Allow grants at once before Android 6 or when access is already held;
 * otherwise it registers a result callback and requests RECORD_AUDIO. Allow and deny both end in
 * onMicPermissionGranted or onMicPermissionDenied, which store the MicrophoneAccessEnabled
 * preference, report to analytics and call proceedToNextStep. A denial that comes back too fast
 * opens the system settings page instead and leaves this screen open.
 */
package com.melsazo.hereactivelistening.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;

@ContentView(R.layout.activity_onboardig_mic_permission)
public class OnboardingMicPermissionActivity extends BaseActivity {
    private static final String logTag = OnboardingMicPermissionActivity.class.getSimpleName();

    @OnClick(R.id.onboarding_mic_permission_allow_button)
    public void onAllowMicPermClicked() {
        // From Android 6 on the permission has to be requested at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            // Taken before the request so the callback can measure how long the system took to
            // answer.
            final long requestStartNanos = System.nanoTime();
            // The callback is registered before requestPermissions, so it is already in place when
            // the RECORD_AUDIO result arrives.
            addPermissionRunnable(Manifest.permission.RECORD_AUDIO, new PermissionResultRunnable() {
                @Override
                public void onPermissionResult(String permission, boolean result) {
                    if(result){
                        onMicPermissionGranted();
                    }
                    else{
                        // A denial that arrives almost at once means no dialog was shown,
                        // so the user is sent to the app settings instead.
                        long requestDurationMillis = (System.nanoTime() - requestStartNanos)/1000000;
                        // For example, a denial 120 ms after the request counts as suppressed and
                        // opens settings, while one after 2000 ms is a real denial.
                        boolean userSuppressedDialog = requestDurationMillis < 400;
                        if(userSuppressedDialog){
                            openAppSettings();
                        }
                        else{
                            onMicPermissionDenied();
                        }
                    }
                }});
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        else{
            onMicPermissionGranted();
        }
    }

    @OnClick(R.id.onboarding_mic_permission_deny_button)
    public void onDenyMicPermClicked() {
        onMicPermissionDenied();
    }

    void onMicPermissionGranted(){
        Log.i(logTag, "user enabled mic permission");
        getPreferencesManager().setPreference(IDopplerPreferencesManager.Preference.MicrophoneAccessEnabled, true);
        getHereAnalyticsEngine().micPermissions(true);
        proceedToNextStep();
    }

    void onMicPermissionDenied(){
        Log.i(logTag, "user did not want to enable mic permission");
        getPreferencesManager().setPreference(IDopplerPreferencesManager.Preference.MicrophoneAccessEnabled, false);
        getHereAnalyticsEngine().micPermissions(false);
        proceedToNextStep();
    }

    void proceedToNextStep() {
        // finish drops this screen so back does not return to the permission question.
        startActivity(OnboardingAllDoneActivity.getNavigationIntent(this));
        finish();
    }

    /**
     * Opens this app's details page in system settings. Nothing is recorded and this activity is
     * not finished, so it stays on the back stack.
     */
    void openAppSettings(){
        Intent i = new Intent();
        i.setAction(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(
                Uri.fromParts("package", getPackageName(), null));

        startActivity(i);
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, OnboardingMicPermissionActivity.class);
    }
}
