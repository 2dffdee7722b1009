/*
 * Checks the dashboard's status surfaces for a signed-in user. The drawer header and the volume
 * tab's indicator follow the demo device's values. The banner goes from the Bluetooth-off message
 * to the no-buds-paired message once Bluetooth is reported on, and each banner action starts its
 * own screen. Deep links reach each tab through a trampoline activity. banner locates the banner
 * as the first child fragment, under the dashboard's first fragment, that isn't hidden.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.pairing.PairHereBleBudsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerAndBannersFollowTheDemoDeviceAndBluetooth() {
        AppRunner.signedInUser();
        DashboardActivity dashboard = (DashboardActivity) AppRunner.launch(DashboardActivity.getNavigationIntent(app));
        NavigationView drawer = dashboard.findViewById(R.id.navigation_view);
        // With no buds connected, the drawer header's battery value reads Unavailable.
        assertEquals("Unavailable", ((TextView) drawer.getHeaderView(0).findViewById(R.id.dashboard_level_battery_value_text)).getText());
        View volumeDot = dashboard.mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_modified_indicator);
        for (int volume : new int[] {4, 0}) { // ends at 0: this JVM keeps the demo device for the next test
            DemoDevice.sDefaultDemoDevice.setVolume(volume, null);
            AppRunner.settle();
            // Volume 4 must show the dot and volume 0 must hide it.
            assertEquals(volume == 0 ? View.GONE : View.VISIBLE, volumeDot.getVisibility());
        }

        // Bluetooth starts off here, so the first visible banner is the Bluetooth one, and its
        // action opens the system Bluetooth settings.
        assertEquals("Bluetooth is off", ((TextView) banner(dashboard).findViewById(R.id.toast_user_message)).getText());
        banner(dashboard).findViewById(R.id.toast_action_text_button).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Both the adapter state and an off-to-on ACTION_STATE_CHANGED broadcast are set, so the
        // change is seen whether the app reads the adapter or the broadcast.
        BluetoothAdapter.getDefaultAdapter().enable();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF));
        AppRunner.settle();
        // Bluetooth is on but no buds are paired, so the banner switches, and its action now
        // starts PairHereBleBudsActivity.
        assertEquals("No buds paired", ((TextView) banner(dashboard).findViewById(R.id.toast_user_message)).getText());
        banner(dashboard).findViewById(R.id.toast_action_text_button).performClick();
        assertEquals(PairHereBleBudsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinksOpenTheirTabAndCloseTheTrampoline() {
        AppRunner.signedInUser();
        // Routes sit at the index of the tab each must open: volume 0, effects 1,
        // filters/LiveMusic 2.
        String[] routes = {"volume", "effects", "filters/LiveMusic"};
        DashboardActivity dashboard = null;
        for (int tab = 0; tab < routes.length; tab++) {
            // Each VIEW intent first starts a trampoline activity, and follow moves to the
            // dashboard that activity started. The trampoline must be finishing, so it doesn't
            // stay under the dashboard.
            Activity trampoline = AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("here://dashboard/" + routes[tab])));
            dashboard = (DashboardActivity) AppRunner.follow(trampoline);
            assertTrue(trampoline.isFinishing());
            assertEquals(tab, dashboard.mViewPager.getCurrentItem());
        }
        // After the last link, filters/LiveMusic, the category list must have position 2 as its
        // last completely visible row.
        RecyclerView categories = dashboard.findViewById(R.id.filters_list);
        assertEquals(2, ((LinearLayoutManager) categories.getLayoutManager()).findLastCompletelyVisibleItemPosition());
    }

    /**
     * Returns the view of the first non-hidden child fragment of the dashboard's first fragment,
     * or null when all are hidden. Callers use the result directly, so a missing banner fails with
     * a NullPointerException.
     */
    private static View banner(DashboardActivity dashboard) {
        Fragment volume = dashboard.getSupportFragmentManager().getFragments().get(0);
        for (Fragment toast : volume.getChildFragmentManager().getFragments()) {
            if (!toast.isHidden()) {
                return toast.getView();
            }
        }
        return null;
    }
}
