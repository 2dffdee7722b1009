/*
 * Robolectric tests that drive Bluetooth pairing end to end. StandInBuds from
 * AppRunner.budsInRange act as the two earbuds, and the tests tap through the pairing and
 * onboarding screens. They then check the app model, the default shared preferences and which
 * activity is on top. Each test sets the buds field before anything else, because pairId and
 * assertActivePairReadFromBuds read it. The known-pair tests store the buds with
 * AppRunner.pairedBefore and then expect the app to reconnect by itself, either at launch or at a
 * later sign-in.
 */
package com.melsazo.hereactivelistening.pairing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager.Preference;
import com.melsazo.hereactivelistening.welcome.OnboardingAllDoneActivity;
import com.melsazo.hereactivelistening.welcome.OnboardingGetReadyActivity;
import com.melsazo.hereactivelistening.welcome.OnboardingNotificationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import buds.StandInBuds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInBuds buds;

    @Test
    public void firstTimePairingStoresConnectsAndReadsThePairThenOnboardingEnds() {
        buds = AppRunner.budsInRange();
        AppRunner.signedInUser();
        Activity ready = AppRunner.launch(FirstTimePairingActivity.getNavigationIntent(app));
        assertTrue(ready instanceof OnboardingGetReadyActivity);
        ready.findViewById(R.id.onboarding_im_ready_button).performClick();
        // The pairing assertions below run only once onboarding has moved on to the notifications
        // screen, so they see the stored pair.
        AppRunner.until(() -> AppRunner.top() instanceof OnboardingNotificationsActivity);

        // The first known device must be the pair, whose id is the left address, a colon, then the
        // right address.
        assertEquals(pairId(), model().getKnownDevices().get(0).getId());
        assertActivePairReadFromBuds();
        // false is the fallback, so this fails if the flag was never written at all.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Preference.HasPairedDeviceAtLeastOnce.getKey(), false));

        // push notifications on, the microphone allowed in the system's dialog, then "start" opens the dashboard
        Activity notifications = AppRunner.top();
        notifications.findViewById(R.id.onboarding_notifications_enable_button).performClick();
        Activity mic = AppRunner.follow(notifications);
        mic.findViewById(R.id.onboarding_mic_permission_allow_button).performClick();
        // The allow button must have asked for RECORD_AUDIO. Robolectric shows no dialog, so the
        // test grants the permission on the shadow application and calls the result callback
        // itself.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(mic).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 1 with PERMISSION_GRANTED is the answer the system would deliver after the
        // user allows.
        mic.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity allDone = AppRunner.follow(mic);
        assertTrue(allDone instanceof OnboardingAllDoneActivity);
        allDone.findViewById(R.id.onboarding_all_done_start_button).performClick();
        assertTrue(AppRunner.follow(allDone) instanceof DashboardActivity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(preferences.getBoolean(Preference.PushNotifEnabled.getKey(), false));
        assertTrue(preferences.getBoolean(Preference.HasFinishedOnboardingCompletely.getKey(), false));
    }

    @Test
    public void retryScreenShowsBluetoothOffThenNoBudsThenPairs() {
        buds = AppRunner.budsInRange();
        // Bluetooth is off before launch, so the retry screen must first show the
        // Bluetooth-disabled message with the turn-on action.
        AppRunner.setBluetooth(false);
        Activity pairing = AppRunner.launch(PairHereBleBudsActivity.getNavigationIntent(app));
        assertRetry(pairing, R.string.pair_error_bt_disabled, R.string.pair_buds_turn_on_bluetooth);

        // Bluetooth comes on with the buds out of range: the screen says to continue, and the scan finds nothing.
        buds.setInRange(false);
        AppRunner.setBluetooth(true);
        // Settles before checking, so the screen has reacted to Bluetooth coming back on.
        AppRunner.settle();
        assertRetry(pairing, R.string.pair_buds_tap_to_continue, R.string.pair_buds_continue);
        pairing.findViewById(R.id.retry_pair_buds_action_button).performClick();
        // The button text changing to try-again marks the end of the empty scan; checking right
        // after the click could still see the old text.
        AppRunner.until(() -> text(pairing, R.id.retry_pair_buds_action_button).equals(app.getString(R.string.pair_buds_try_again)));
        assertRetry(pairing, R.string.pair_error_no_devices_detected, R.string.pair_buds_try_again);

        buds.setInRange(true);
        pairing.findViewById(R.id.retry_pair_buds_action_button).performClick();
        // Success is detected by the pairing activity being destroyed; only then are the stored
        // pair and the values read from the buds checked.
        AppRunner.until(() -> pairing.isDestroyed());
        assertEquals(pairId(), model().getKnownDevices().get(0).getId());
        assertActivePairReadFromBuds();
    }

    @Test
    public void knownPairReconnectsOnStart() throws Exception {
        buds = AppRunner.budsInRange();
        AppRunner.pairedBefore(buds, "");
        AppRunner.signedInUser();

        // With a known pair and a signed-in user, splash is expected to land straight on the
        // dashboard, skipping pairing and onboarding.
        assertTrue(AppRunner.launch(SplashActivity.getNavigationIntent(app)) instanceof DashboardActivity);
        // Reconnection finishes after launch, so the test waits for the active device to become
        // the pair.
        AppRunner.until(() -> model().getActiveOrDemoDevice().getId().equals(pairId()));
        assertActivePairReadFromBuds();
    }

    @Test
    public void knownPairReconnectsWhenSignedInAgainAfterTheLastScanTimedOut() throws Exception {
        buds = AppRunner.budsInRange();
        AppRunner.pairedBefore(buds, "");
        // Out of range before the first sign-in, so the scan that sign-in starts finds nothing.
        buds.setInRange(false);
        String email = AppRunner.signedInUser().getEmail();
        IUserManager users = App.getInstance().getAppGraphComponent().getUserManager();
        users.signInUser(email, "secret1", event -> {});
        AppRunner.settle();
        users.signOutCurrentUser((user, e) -> {});
        AppRunner.settle();
        // the first sign-in's scan would have ended by now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        users.signInUser(email, "secret1", event -> {});
        // The buds return only after the second sign-in, so only a scan started by that sign-in
        // can reach them.
        buds.setInRange(true);
        AppRunner.until(() -> model().getActiveOrDemoDevice().getId().equals(pairId()));
    }

    private void assertActivePairReadFromBuds() {
        IDevice pair = model().getActiveOrDemoDevice();
        // The id is checked first, so a model still holding another device fails on the id rather
        // than on a field.
        assertEquals(pairId(), pair.getId());
        assertEquals("1.6.0", pair.getFirmwareVersion());
        assertEquals("1604-0001-L", pair.getSerialNumber());
        assertEquals(76f, pair.getBatteryLevel(), 0);
    }

    /**
     * Names a retry-screen state by its two string resources: the message text and the action
     * button text.
     */
    private void assertRetry(Activity activity, int message, int action) {
        assertEquals(app.getString(message), text(activity, R.id.retry_pair_buds_message));
        assertEquals(app.getString(action), text(activity, R.id.retry_pair_buds_action_button));
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view reads as an empty string, so a polling condition sees not yet matching
        // instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    private String pairId() {
        // For example, left address AA and right address BB give AA:BB.
        return buds.left.device.getAddress() + ":" + buds.right.device.getAddress();
    }

    private static IAppModel model() {
        return ContextProvider.getModelComponent().getAppModel();
    }
}
