/*
 * Robolectric tests of the app model, each starting from a fresh launch of the splash activity
 * through AppRunner so the model component is built as at app start. They check the filter
 * catalogue loaded from assets, the round trip of known devices and per-device state through
 * storage, scan timing, and bud-side parsing. They also check that changes to the demo device show
 * in its getters and reach the event bus, where the @Subscribe methods collect them into events.
 */
package com.melsazo.here.model;

import android.os.Looper;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.ble.BleManager;
import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.ble.HereBleDevice.DeviceOrientation;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.MutableBiquadFilterGroup;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.AppRunner;
import com.melsazo.hereactivelistening.launch.SplashActivity;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private IAppModel model;
    private final List<Object> events = new ArrayList<>();

    /**
     * Runs before each test, so every test gets its model from a component built by a fresh
     * launch.
     */
    @Before
    public void startApp() {
        AppRunner.launch(SplashActivity.getNavigationIntent(RuntimeEnvironment.getApplication()));
        model = ContextProvider.getModelComponent().getAppModel();
    }

    @Test
    public void catalogueLoadsFromAssetsWithFiltersInflated() {
        assertEquals(3, model.getTopLevelFilterCategories().size());
        assertEquals(5, model.getDefaultEqualizerConfig().getBands().size());
        assertTrue(model.getAppConfig().getUrl(AppConfigImpl.UrlType.ToS).startsWith("https://"));
        FilterImpl conversation = filter("101");
        assertEquals("Conversation", conversation.getLocalizedName());
        EffectImpl effect = conversation.getEffects().iterator().next();
        assertEquals(1, effect.getEffectId());
        assertEquals(2, effect.getEffectParams().size());
        assertEquals(1, conversation.getEqualizerConfig().getBands().size());
        // The catalogue must leave filter "303" out of getFilters.
        for (FilterImpl filter : model.getFilters()) {
            assertNotEquals("303", filter.getFilterId());
        }
    }

    @Test
    public void knownDevicesAndDeviceStateArePersisted() throws Exception {
        HereBleDeviceProvider provider = ContextProvider.getModelComponent().getHereBleDeviceProvider();
        HereBleDevice pair = new HereBleDevice("00:11:22:33:44:01", "00:11:22:33:44:02");
        provider.upsertKnownDevice(pair);
        HereBleDevice.DevicePersistableState state = HereBleDevice.getStateForDevice(pair.getId());
        state.mForceSerialTx = true;
        // waitForCompletion blocks until the background persist ends, and settle then drains the
        // main looper, so the write is finished before loadPersisted reads it back.
        state.persistInBackground().waitForCompletion();
        AppRunner.settle();

        provider.loadPersisted();
        assertEquals(pair.getId(), provider.getKnownDevices().get(0).getId());
        assertTrue(HereBleDevice.getStateForDevice(pair.getId()).mForceSerialTx);
    }

    @Test
    public void aScanStopTimerDoesNotEndALaterScan() {
        AppRunner.budsInRange();
        BleManager ble = ContextProvider.getModelComponent().getBleManager();
        // The first scan gets a 1000 ms limit and the second is started with -1. Idling 2 s passes
        // the first scan's deadline, so a scan still running proves the earlier timer did not stop
        // the later scan.
        ble.startScan(1000);
        // idle runs what is due now, so the first scan and its stop timer are in place before the
        // second call.
        shadowOf(Looper.getMainLooper()).idle();
        ble.startScan(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ble.isScanning());
    }

    @Test
    public void budNamesOfBothFormsGiveTheirSide() {
        assertEquals(DeviceOrientation.Left, HereBleDevice.getHereDeviceOrientation("HL00A1"));
        assertEquals(DeviceOrientation.Right, HereBleDevice.getHereDeviceOrientation("here-r-00a2"));
    }

    @Test
    public void demoDeviceChangesPostEventsAndShowInGetters() {
        IDevice demo = model.getActiveOrDemoDevice();
        // With no real pair active, the model hands out the shared default demo device.
        assertSame(DemoDevice.sDefaultDemoDevice, demo);
        AppRunner.bus().register(this);

        demo.setVolume(4, null);
        // Band 2 is copied into a mutable group, set to gain 3.0 and sent back to the same index.
        // The EqChangedEvent must then carry index 2.
        MutableBiquadFilterGroup band = new MutableBiquadFilterGroup(demo.getEqualizerConfig().getBands().get(2));
        band.setGain(3.0);
        demo.setEqBiquads(2, band, null);
        // settle runs the main looper so that posted events arrive before the checks.
        AppRunner.settle();
        assertEquals(4, demo.getVolume());
        assertEquals(3.0, demo.getEqualizerConfig().getBands().get(2).getGain(), 0.001);
        assertEquals(4, last(DeviceEvents.VolumeChangedEvent.class).mVolume);
        assertEquals(2, last(DeviceEvents.EqChangedEvent.class).mBandIndex);

        FilterImpl filter = filter("101");
        // The filter starts inactive, so the toggle turns it on. The FiltersUpdatedEvent must
        // carry this same FilterImpl instance.
        DeviceUtils.toggleFilter(demo, filter, null);
        AppRunner.settle();
        assertTrue(demo.isFilterActive(filter));
        assertSame(filter, last(DeviceEvents.FiltersUpdatedEvent.class).mFilter);
    }

    /**
     * Scans all collected events and keeps overwriting found, so the newest match wins. If none
     * arrived, it fails with the type's simple name.
     */
    private <T> T last(Class<T> type) {
        T found = null;
        for (Object e : events) if (type.isInstance(e)) found = type.cast(e);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    @Subscribe public void on(DeviceEvents.VolumeChangedEvent e) { events.add(e); }
    @Subscribe public void on(DeviceEvents.EqChangedEvent e) { events.add(e); }
    @Subscribe public void on(DeviceEvents.FiltersUpdatedEvent e) { events.add(e); }

    /**
     * Linear search by id over the model's filters. A missing id fails the test instead of
     * returning null.
     */
    private FilterImpl filter(String id) {
        for (FilterImpl filter : model.getFilters()) {
            if (filter.getFilterId().equals(id)) return filter;
        }
        throw new AssertionError("no filter " + id);
    }
}
