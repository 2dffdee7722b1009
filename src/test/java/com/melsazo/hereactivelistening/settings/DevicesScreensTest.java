/*
 * Robolectric tests of the device settings screens: the list of known pairs with device info, the
 * BLE scan list, and the firmware-update debug screen. Each test creates StandInBuds first and,
 * except for the scan test, stores them as a known pair. It then drives the screen and checks the
 * app model or what the buds received. The first test also registers itself on the bus from
 * AppRunner.bus, so that on() counts connect-timeout events into timeouts, which must stay zero
 * after a successful connect.
 */
package com.melsazo.hereactivelistening.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import buds.StandInBuds;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DevicesScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInBuds buds;
    /**
     * Only on(ConnectToDeviceTimeoutEvent) raises this, and only after the test registers on the
     * bus.
     */
    private int timeouts;

    @Test
    public void viewDevicesConnectsAndDisconnectsThePairAndDeviceInfoShowsTogglesAndForgetsIt() throws Exception {
        buds = AppRunner.budsInRange();
        AppRunner.pairedBefore(buds, "");
        Activity devices = AppRunner.launch(ViewDevicesActivity.getNavigationIntent(app));
        RecyclerView list = devices.findViewById(R.id.view_buds_list);
        // The connected indicator of the first row: invisible before the tap, visible once the
        // pair is connected.
        assertEquals(View.INVISIBLE, indicator(list));

        AppRunner.bus().register(this);
        list.getChildAt(0).performClick();
        // at a device's pace, so the pair connects well within the connect's time limit
        for (int i = 0; i < 2000 && !model().getActiveOrDemoDevice().getId().equals(pairId()); i++) {
            // At most 2000 rounds of 10 ms of looper time plus 10 ms of real sleep, about 20 s of
            // each, ending early once the pair is active.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The loop may stop on its bound, so this wait still requires both the active pair and a
        // visible indicator.
        AppRunner.until(() -> model().getActiveOrDemoDevice().getId().equals(pairId()) && indicator(list) == View.VISIBLE);
        // the time limit passes with no timeout reported for the pair that connected
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        // A timeout reported for the pair after it connected would make this nonzero.
        assertEquals(0, timeouts);
        // A second tap on the same row disconnects, after which the model is expected to fall back
        // to the demo device.
        list.getChildAt(0).performClick();
        AppRunner.until(() -> indicator(list) == View.INVISIBLE);
        assertTrue(model().getActiveOrDemoDevice().isDemoDevice());

        list.getChildAt(0).findViewById(R.id.device_list_item_info).performClick();
        Activity info = AppRunner.follow(devices);
        assertTrue(info instanceof DeviceInfoActivity);
        assertEquals("HL00A1:HR00A2", text(info, R.id.device_info_name_text));
        assertEquals("1604-0001-L", text(info, R.id.device_info_serial_number_text));
        assertEquals("1.6.0", text(info, R.id.device_info_firmware_version_text));
        // Five separate taps on the firmware version are expected to turn on forced serial
        // transfer for this pair in the BLE device provider.
        for (int i = 0; i < 5; i++) {
            info.findViewById(R.id.device_info_firmware_version_area).performClick();
            ShadowLooper.idleMainLooper(); // taps come one by one
        }
        AppRunner.until(() -> ContextProvider.getModelComponent().getHereBleDeviceProvider().shouldForceSerialTxForDevice(pairId()));

        info.findViewById(R.id.device_info_forget_button).performClick();
        // Forget returns to the same list activity, which must then be empty in both the model and
        // the adapter.
        assertSame(devices, AppRunner.follow(info));
        assertTrue(model().getKnownDevices().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void bleScanListsBudsStrongestFirstAndSavesThePickedPair() {
        buds = AppRunner.budsInRange();
        Activity scan = AppRunner.launch(new Intent(app, BleScanningActivity.class));
        ListView list = scan.findViewById(R.id.ble_scan_list_view);
        AppRunner.until(() -> list.getAdapter().getCount() == 2);
        // Entries read as name, comma, signal strength, and -45 comes before -52 because it is the
        // stronger signal.
        assertEquals("HL00A1, -45", list.getAdapter().getItem(0).toString());
        assertEquals("HR00A2, -52", list.getAdapter().getItem(1).toString());

        // Picks position 1, then 0; the saved id must still be left address then right, whatever
        // order the taps came in.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        Menu menu = ((Toolbar) scan.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(pairId(), model().getKnownDevices().get(0).getId());
    }

    @Test
    public void otaScreenFlashesBothBudsWithTheWholeImage() throws Exception {
        buds = AppRunner.budsInRange();
        AppRunner.pairedBefore(buds, "");
        Activity ota = AppRunner.launch(new Intent(app, HereBleDeviceOtaDebugActivity.class));
        ota.findViewById(R.id.ota_debug_enable_ota_mode).performClick();
        // Waits until both buds report non-null firmware.
        AppRunner.until(() -> buds.left.firmware != null && buds.right.firmware != null);
        byte[] image = ByteStreams.toByteArray(app.getAssets().open("fw/here_app_pv_7.bin"));
        // Each bud must hold the whole asset byte for byte.
        assertArrayEquals(image, buds.left.firmware);
        assertArrayEquals(image, buds.right.firmware);
    }

    /**
     * Otto calls this for each ConnectToDeviceTimeoutEvent posted while this object is registered.
     */
    @Subscribe
    public void on(IAppModel.ConnectToDeviceTimeoutEvent event) {
        timeouts++;
    }

    private static int indicator(RecyclerView list) {
        // Reads row 0 only; with no rows, getChildAt returns null and this throws.
        return list.getChildAt(0).findViewById(R.id.device_list_item_connected_indicator).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String pairId() {
        return buds.left.device.getAddress() + ":" + buds.right.device.getAddress();
    }

    private static IAppModel model() {
        return ContextProvider.getModelComponent().getAppModel();
    }
}
