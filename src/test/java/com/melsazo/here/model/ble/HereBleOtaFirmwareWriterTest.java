/*
 * Checks that both OTA steps end with a fault, not a hang, when Bluetooth is off. The app is
 * launched with StandInBuds in range and Bluetooth is then turned off. getStartedBud and a
 * firmware writer's flash are both started against the left bud's address, and AppRunner.until
 * runs the app until both tasks complete.
 */
package com.melsazo.here.model.ble;

import android.app.Application;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.impl.DeviceConfig;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.launch.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import bolts.Task;
import buds.StandInBuds;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HereBleOtaFirmwareWriterTest {
    @Test
    public void otaStepsFailWhenTheBudCannotBeReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBuds buds = AppRunner.budsInRange();
        AppRunner.launch(SplashActivity.getNavigationIntent(app));
        AppRunner.setBluetooth(false);
        AppRunner.settle();
        String address = buds.left.device.getAddress();

        // The delegate's callbacks do nothing; only the tasks' outcomes are checked.
        Task<HereBleBud> started = OtaUtils.getStartedBud(address, new HereBleBud.HereBleBudDelegate() {
            public void onCharacteristicRead(HereBleBud bud, byte[] buffer, OperationType type) {}
            public void onWriteFailed(HereBleBud bud, UUID characteristicUuid, int status) {}
            public void onBudDisconnectedAfterStarting(HereBleBud bud) {}
        });
        // OTA parameters for hardware revision 6 come from the app's device config, and the
        // firmware image is read from the app's assets.
        DeviceConfig.OtaParam param = new DeviceConfig.OtaParam(ContextProvider.getModelComponent().getAppModel()
                .getDeviceConfig().getBleConfig().otaParamsForHwRev(6));
        Task<Void> flashed = new HereBleOtaFirmwareWriter(address, param, app.getAssets().open("fw/here_app_pv_7.bin")).flash();
        AppRunner.until(() -> started.isCompleted() && flashed.isCompleted());
        assertTrue(started.isFaulted());
        assertTrue(flashed.isFaulted());
    }
}
