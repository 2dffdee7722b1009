/*
 * Checks where launching the app lands for each kind of user. Each test sets sign-in and
 * preferences through AppRunner first, then starts from the launcher intent and asserts on the
 * activity reached, or on the order of started activities. The last test instead starts a screen
 * directly: that screen hands over to the splash, which leads back to it.
 */
package com.melsazo.hereactivelistening;

import android.app.Activity;
import android.content.Intent;

import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.melsazo.hereactivelistening.pairing.FirstTimePairingActivity;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager.Preference;
import com.melsazo.hereactivelistening.welcome.OnboardingActivity;
import com.melsazo.hereactivelistening.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Resolves the LAUNCHER intent from the package manager, as Android does, so each test enters
     * through whatever activity the manifest declares rather than a named class.
     */
    private static Activity launcher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return AppRunner.launch(launch);
    }

    @Test
    public void newUserGoesFromSplashToWelcome() {
        assertTrue(launcher() instanceof WelcomeActivity);
    }

    @Test
    public void onboardedUserGoesOnAsNavigationDecides() {
        AppRunner.setPreference(Preference.HasFinishedOnboardingCompletely, true);
        launcher();
        // With onboarding done but no sign-in or pairing set, only the activity started second,
        // the one the splash hands over to, is checked.
        assertTrue(AppRunner.started.get(1) instanceof FirstTimePairingActivity);
    }

    @Test
    public void onboardedSignedInUserWithPairedBudsReachesTheDashboard() {
        AppRunner.signedInUser();
        AppRunner.setPreference(Preference.HasFinishedOnboardingCompletely, true);
        AppRunner.setPreference(Preference.HasPairedDeviceAtLeastOnce, true);
        assertTrue(launcher() instanceof DashboardActivity);
    }

    @Test
    public void screenStartedBeforeInitGoesThroughSplashAndBack() {
        AppRunner.prepareHost();
        Activity first = AppRunner.start(OnboardingActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        // The directly started screen finishes at once, its next started intent names
        // SplashActivity, and following that chain ends back on OnboardingActivity, the screen
        // first asked for.
        assertTrue(first.isFinishing());
        Intent splash = org.robolectric.Shadows.shadowOf(first).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(AppRunner.follow(first) instanceof OnboardingActivity);
    }
}
