/*
 * End-to-end Robolectric tests that drive the dashboard UI against StandInBuds and check the bytes
 * each bud receives. AppRunner.dashboardWithBuds seeds a previously paired pair with the given
 * stored fields, signs a user in and waits until the pair is active. Each test then acts on a view
 * or the device and uses AppRunner.until to run the app until a bud characteristic, named by a
 * string key, holds or has received the expected payload. Expected payloads come from
 * HereBlePayloadGenerator, so sent and expected bytes use the same encoder.
 */
package com.melsazo.here.model.ble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.impl.BiquadFilter;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.MutableBiquadFilter;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.dashboard.FilterCategoriesFragment;
import com.melsazo.hereactivelistening.dashboard.VolumeFragment;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.List;

import buds.StandInBuds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardToBudsTest {
    @Test
    public void dashboardSettingsReachBothBudsAsPayloadsAndWhatTheyReportShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBuds buds = AppRunner.budsInRange();
        // These stored offsets give the +1 for the left bud and the -1 for the right bud that the
        // volume comment below counts in.
        DashboardActivity dashboard = AppRunner.dashboardWithBuds(buds, "\"mLeftVolumeOffset\":1,\"mRightVolumeOffset\":-1");
        IAppModel model = ContextProvider.getModelComponent().getAppModel();

        // High dB (normalization 6), then volume 3: the left bud gets 3 + 6 + 1, the right one 3 + 6 - 1.
        dashboard.findViewById(R.id.hi_db_switch).performClick();
        // Calls the fragment's listener directly with progress 13 and fromUser true, as a drag on
        // the arc would.
        fragment(dashboard, VolumeFragment.class).onProgressChanged((SeekArc) dashboard.findViewById(R.id.volume_control), 13, true);
        // The left bud must end at 10 and the right at 8. until keeps running the app until both
        // VOLUME values match at once.
        AppRunner.until(() -> Arrays.equals(HereBlePayloadGenerator.payloadForVolume(10), buds.left.value("VOLUME"))
                && Arrays.equals(HereBlePayloadGenerator.payloadForVolume(8), buds.right.value("VOLUME")));

        // A filter with component suppressions and an EQ of its own: the EQ's biquad (times its gain) takes slot 0.
        FilterImpl hall = null;
        // Keeps the last filter with id "102". If there is none, hall stays null and the next line
        // throws.
        for (FilterImpl filter : model.getFilters()) {
            hall = filter.getFilterId().equals("102") ? filter : hall;
        }
        View item = AppRunner.withText(fragment(dashboard, FilterCategoriesFragment.class).getView(), hall.getLocalizedName());
        // The matched text view may lack its own click listener, so the walk climbs to the nearest
        // ancestor that has one.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        BiquadFilterGroup band = hall.getEqualizerConfig().getBands().get(0);
        MutableBiquadFilter biquad = new MutableBiquadFilter(band.getBiquadFilters().get(0));
        biquad.setMultiplier(biquad.getMultiplier() * band.getGain().floatValue());
        // contains compares contents with Arrays.equals, so any EQ write in a bud's history
        // matches if it has these exact bytes. This means later EQ writes do not hide the slot 0
        // write.
        byte[] slot0 = HereBlePayloadGenerator.payloadToUpdateBankFilters(0, 1, biquad, BiquadFilter.BiquadPacketMode.SetRangeBatched);
        AppRunner.until(() -> contains(buds.left.written("EQ"), slot0) && contains(buds.right.written("EQ"), slot0));
        assertTrue(model.getActiveOrDemoDevice().isFilterActive(hall));

        // What the buds report shows in the drawer: their battery, and sleep after the power button.
        buds.left.setBattery(41);
        buds.right.setBattery(52);
        TextView battery = dashboard.findViewById(R.id.dashboard_level_battery_value_text);
        // The expected text uses 41, the left bud's level, not the right bud's 52.
        AppRunner.until(() -> battery.getText().toString().equals(app.getString(R.string.drawer_header_battery_percent, 41)));
        View power = dashboard.findViewById(R.id.battery_power_button);
        power.performClick();
        // Waits for the button to lose its activated state before the last ONOFF writes are
        // checked.
        AppRunner.until(() -> !power.isActivated());
        for (StandInBuds.Bud bud : Arrays.asList(buds.left, buds.right)) {
            List<byte[]> onOff = bud.written("ONOFF");
            // Only the most recent ONOFF write on each bud must be the sleep payload; earlier
            // writes are not checked.
            assertArrayEquals(HereBlePayloadGenerator.payloadToSetSleepMode(true), onOff.get(onOff.size() - 1));
        }
    }

    @Test
    public void aWriteTheStackRefusesLeavesTheNextOneFree() throws Exception {
        StandInBuds buds = AppRunner.budsInRange();
        AppRunner.dashboardWithBuds(buds, "");
        IDevice pair = ContextProvider.getModelComponent().getAppModel().getActiveOrDemoDevice();
        List<BluetoothGatt> gatts = shadowOf(buds.left.device).getBluetoothGatts();
        // Takes the last GATT connection opened for the left bud.
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));

        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        pair.setVolume(2, null);
        // settle lets the refused write and whatever follows it finish before writes succeed
        // again.
        AppRunner.settle();
        gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        pair.setVolume(5, null);
        AppRunner.until(() -> Arrays.equals(HereBlePayloadGenerator.payloadForVolume(5), buds.left.value("VOLUME")));
    }

    /**
     * Returns the first attached fragment of the type. An absent fragment fails the test with the
     * class in the message.
     */
    private static <T extends Fragment> T fragment(DashboardActivity dashboard, Class<T> type) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }


    /**
     * Byte arrays compare by identity with equals, so each one is checked with Arrays.equals.
     */
    private static boolean contains(List<byte[]> written, byte[] payload) {
        for (byte[] value : written) {
            if (Arrays.equals(value, payload)) {
                return true;
            }
        }
        return false;
    }
}
