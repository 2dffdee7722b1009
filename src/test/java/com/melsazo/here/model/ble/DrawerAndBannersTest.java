/*
 * Robolectric test of the drawer's bypass switch and of the banners shown by the volume and live
 * EQ tabs, checking the bytes StandInBuds receives. Each step acts on a view or a bud, then uses
 * AppRunner.until, directly or through banner, to run the app until the buds, the device or the
 * shown banner reach the expected state. Steps rely on the ones before them: the pair starts at
 * stored volume 7, and later steps expect that volume restored.
 */
package com.melsazo.here.model.ble;

import android.app.Application;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.dashboard.LiveEQFragment;
import com.melsazo.hereactivelistening.dashboard.VolumeFragment;
import com.melsazo.hereactivelistening.launch.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import buds.StandInBuds;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndBannersTest {
    @Test
    public void bypassSwitchAndDeviceBannersActOnTheBuds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBuds buds = AppRunner.budsInRange();
        DashboardActivity dashboard = AppRunner.dashboardWithBuds(buds, "\"mVolume\":7");
        IAppModel model = ContextProvider.getModelComponent().getAppModel();
        HereBleDevice device = (HereBleDevice) model.getActiveOrDemoDevice();
        byte[] volume = HereBlePayloadGenerator.payloadForVolume(7);
        // Seeing volume 7 on the right bud shows the pair is connected before any UI action.
        AppRunner.until(() -> Arrays.equals(volume, buds.right.value("VOLUME")));

        // The drawer's switch: bypass turns effects off and the volume to 0 on the buds; off again restores the volume.
        Switch bypass = (Switch) ((NavigationView) dashboard.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.nav_menu_bypass).getActionView();
        // Turning bypass on must send volume 0 and the device's disable-all-effects payload.
        bypass.performClick();
        byte[] effectsOff = HereBlePayloadGenerator.payloadToDisableEffect(device.getDisableAllEffect());
        AppRunner.until(() -> Arrays.equals(HereBlePayloadGenerator.payloadForVolume(0), buds.right.value("VOLUME"))
                && Arrays.equals(effectsOff, buds.right.value("EFFECTS")));
        assertTrue(device.isBypassEnabled());
        bypass.performClick();
        // Turning bypass off again must bring the volume back to 7, not leave it at 0.
        AppRunner.until(() -> Arrays.equals(volume, buds.right.value("VOLUME")));
        assertFalse(device.isBypassEnabled());

        // Bypass on: its banner's action turns it off, and the switch follows.
        bypass.performClick();
        // The banner is found on the volume tab by its message. Clicking its action button, not
        // the switch, must also uncheck the switch.
        banner(dashboard, VolumeFragment.class, R.string.toast_bypass_enabled).findViewById(R.id.toast_action_text_button).performClick();
        AppRunner.until(() -> !bypass.isChecked() && Arrays.equals(volume, buds.right.value("VOLUME")));
        assertFalse(device.isBypassEnabled());

        // Sleeping, then on the charger: the charging banner and the drawer say so; off it, still
        // sleeping: that banner's action wakes the buds.
        dashboard.findViewById(R.id.battery_power_button).performClick();
        // After the power button, the volume tab must show the sleeping banner.
        banner(dashboard, VolumeFragment.class, R.string.toast_buds_sleeping);
        // Charging on the left bud alone is enough for the charging banner and for the drawer text
        // "Charging".
        buds.left.setCharging(true);
        banner(dashboard, VolumeFragment.class, R.string.toast_buds_charging);
        assertEquals("Charging", ((TextView) dashboard.findViewById(R.id.dashboard_level_battery_value_text)).getText().toString());
        buds.left.setCharging(false);
        // With charging off, the sleeping banner must show again. Its action must wake the pair,
        // so the left bud's last ONOFF write must be the wake payload.
        banner(dashboard, VolumeFragment.class, R.string.toast_buds_sleeping).findViewById(R.id.toast_action_text_button).performClick();
        AppRunner.until(() -> !device.isSleepModeEnabled());
        List<byte[]> onOff = buds.left.written("ONOFF");
        assertArrayEquals(HereBlePayloadGenerator.payloadToSetSleepMode(false), onOff.get(onOff.size() - 1));

        // A filter on: a tap on its banner (live-EQ tab) turns filters off and the EQ is sent again.
        DeviceUtils.toggleFilter(device, model.getFilters().get(0), null);
        View filterOn = banner(dashboard, LiveEQFragment.class, R.string.toast_filter_enabled);
        // EQ writes are counted before the tap so that a new write can be told apart from earlier
        // ones.
        int eqWrites = buds.left.written("EQ").size();
        filterOn.performClick();
        // Here the tap is on the banner view itself, not an action button. It must clear all
        // active filters and cause at least one more EQ write.
        AppRunner.until(() -> device.getActiveFilters().isEmpty() && buds.left.written("EQ").size() > eqWrites);
    }

    /** Waits for the tab's shown banner to say the message, and returns it. */
    private static View banner(DashboardActivity dashboard, Class<? extends Fragment> tab, int message) {
        // The lambda cannot assign a local variable, so a one-element array carries the found view
        // out.
        String text = RuntimeEnvironment.getApplication().getString(message);
        View[] shown = new View[1];
        AppRunner.until(() -> {
            for (Fragment page : dashboard.getSupportFragmentManager().getFragments()) {
                // Only child fragments of pages of the tab's class are searched; other pages give
                // an empty list.
                for (Fragment toast : tab.isInstance(page) ? page.getChildFragmentManager().getFragments() : Arrays.<Fragment>asList()) {
                    // Hidden banners are skipped. If several visible ones match, the last one
                    // found is returned.
                    if (!toast.isHidden() && ((TextView) toast.getView().findViewById(R.id.toast_user_message)).getText().toString().equals(text)) {
                        shown[0] = toast.getView();
                    }
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
