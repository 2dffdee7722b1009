/*
 * Forwards app and device analytics to a list of underlying engines, turning bus device events
 * into reports that carry a reason. Each report method builds an argument map with the injected
 * args factory and calls reportEvent, which hands the same event and map to every engine in order.
 * Bus handlers decide which reason applies, whether something counts as enabled, and whether to
 * report now or after a delay. Delayed reports go through scheduleDebounced, which keeps one
 * counter per key in mActionCounters, so a later schedule for the same key, or a connect for
 * disconnects, stops an earlier pending report. Bonding and connect reports for BLE buds wait
 * until serial number and firmware version are known, using mLastBondSource and
 * mAwaitingDeviceInfo.
 */
package com.melsazo.hereactivelistening.analytics;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.interfaces.DeviceUtils;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.app.App;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class HereAnalyticsEngine implements IAnalyticsEngine {

    /**
     * Negative sentinels passed as the band index to setEq, so they cannot clash with real
     * zero-based band numbers; -1 marks the whole EQ restored and -2 marks it reset.
     */
    public final static int ALL_BANDS_RESTORED = -1;
    public final static int ALL_BANDS_RESET = -2;

    /**
     * Each key has its own counter in mActionCounters, so debouncing volume never cancels a
     * pending EQ or disconnect report; delayMs is how long scheduleDebounced waits before checking
     * whether the task is still the latest.
     */
    enum DebounceKey {
        Eq(2000),
        Volume(2000),
        OnOff(2000),
        Disconnect(2000);

        final int delayMs;

        DebounceKey(int delayMs) {
            this.delayMs = delayMs;
        }
    }

    @Inject
    IUserManager mUserManager;

    @Inject
    IAppModel mAppModel;

    @Inject
    HereAnalyticsArgsFactory mArgsFactory;

    @Inject
    Bus mBus;

    /**
     * Fixed after construction; every report goes to these engines in the order they were passed
     * in.
     */
    final List<IAnalyticsEngine> mEngines;

    /**
     * Bonding source held until the bonded device's serial number and firmware version are known,
     * then reported once and cleared.
     */
    BondingSource mLastBondSource;

    /**
     * Latest schedule number per debounce key; a key has no entry until it is first scheduled.
     */
    EnumMap<DebounceKey, Integer> mActionCounters = new EnumMap<>(DebounceKey.class);

    /**
     * Bound to the main looper, so every debounced task and its counter check run on the main
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when a BLE device connects before its serial number or firmware version is known, so the
     * connect report is made later by the device info handler.
     */
    boolean mAwaitingDeviceInfo = false;

    public HereAnalyticsEngine(IAnalyticsEngine... engines) {
        // Injection must come first: mBus and the other fields are null until it runs, and
        // registering on the bus below would fail without it.
        App.getInstance().getAppGraphComponent().inject(this);

        // Copies the varargs array into its own list, so later changes to the caller's array do
        // not change the engines.
        mEngines = new ArrayList<>(Arrays.asList(engines));
        mBus.register(this);

    }

    public HereAnalyticsArgsFactory getArgsFactory() {
        return mArgsFactory;
    }

    @Override
    public void associateWithUser(String userId, Map<String, String> props) {
        for (IAnalyticsEngine engine : mEngines) {
            engine.associateWithUser(userId, props);
        }
    }

    public void userSessionChanged(boolean isLoggedIn, @NonNull UserSessionChangedReason reason) {
        IUser user = mUserManager.getCurrentUser();
        if (isLoggedIn && user != null) {
            // The user's email is the id given to every engine; when logged out, or with no
            // current user, no association is made but the session event is still reported.
            associateWithUser(user.getEmail(), null);
        }
        Map<String, String> args = mArgsFactory.newArgs(null);
        args.put("reason", reason.label);
        args.put("success", String.valueOf(isLoggedIn));
        reportEvent(AnalyticsEvent.UserSessionEvent, args);
    }

    public void navigatedTo(@NonNull Screen currentScreen) {
        navigatedTo(currentScreen, null, null);
    }

    public void navigatedTo(@NonNull Screen currentScreen,
                            @Nullable Screen lastScreen,
                            @Nullable Map<String, String> args) {
        // Caller-supplied args are merged in afterwards, so on a duplicate key the caller's value
        // replaces the navigation value.
        Map<String, String> navArgs = mArgsFactory.getScreenNavigationArgs(currentScreen, lastScreen);
        if (args != null) {
            navArgs.putAll(args);
        }
        reportEvent(AnalyticsEvent.ViewScreen, navArgs);
    }

    public void reportEvent(AnalyticsEvent event) {
        reportEvent(event, null);
    }

    /**
     * A null map is passed on unchanged to every engine.
     */
    @Override
    public void reportEvent(AnalyticsEvent event, @Nullable Map<String, String> eventArgs) {
        for (IAnalyticsEngine engine : mEngines) {
            engine.reportEvent(event, eventArgs);
        }
    }

    public void micPermissions(boolean granted) {
        reportEvent(AnalyticsEvent.MicPermission, mArgsFactory.getMicPermissionArgs(granted));
    }

    public void pushNotifsPermissions(boolean granted) {
        reportEvent(AnalyticsEvent.PushNotifPermission, mArgsFactory.getPushNotifPermissionArgs(granted));
    }

    public void setVolume(float volume, @NonNull VolumeChangedReason reason, boolean hiDbEnabled) {
        reportEvent(AnalyticsEvent.SetVolume, mArgsFactory.getSetVolumeArgs(
                volume,
                reason,
                hiDbEnabled
        ));
    }

    public void setHiDb(boolean enabled, HiDbChangedReason reason) {
        reportEvent(AnalyticsEvent.SetHighDb, mArgsFactory.getSetHiDbArgs(enabled, reason));
    }

    public void toggleBypass(boolean enabled) {
        reportEvent(AnalyticsEvent.ToggleBypass, mArgsFactory.getToggleBypassArgs(enabled));
    }

    public void budsBonded(IDevice device, BondingSource source) {
        reportEvent(AnalyticsEvent.BudsBonded, mArgsFactory.getBudsBondedArgs(device, source));
    }

    public void budsConnected(IDevice device,
                              boolean isOn,
                              DeviceConnectReason connectReason) {
        reportEvent(AnalyticsEvent.BudsConnected, mArgsFactory.getBudsConnectedArgs(
                device,
                isOn,
                connectReason
        ));
    }

    public void setEffect(EffectImpl effect,
                          @NonNull EffectChangedReason reason,
                          boolean enableEffect) {
        reportEvent(AnalyticsEvent.SetEffect, mArgsFactory.getSetEffectArgs(effect, reason, enableEffect));
    }

    public void setFilter(FilterImpl filter,
                                 @NonNull FilterChangedReason reason,
                                 boolean enableFilter) {
        reportEvent(AnalyticsEvent.SetFilter, mArgsFactory.getSetFilterArgs(filter, reason, enableFilter));
    }

    public void appForeground() {
        reportEvent(AnalyticsEvent.AppForeground);
    }

    public void appBackground() {
        reportEvent(AnalyticsEvent.AppBackground);
    }

    public void setEq(@Nullable EqualizerConfig eq, int bandNumStarting0, @NonNull EqChangedReason reason) {
        reportEvent(AnalyticsEvent.SetEq, mArgsFactory.getSetEqArgs(eq, bandNumStarting0, reason));
    }

    //
    // Extras
    //

    public void setLastBondSource(BondingSource bondSource) {
        mLastBondSource = bondSource;
    }

    //
    // Event handlers
    //

    @Subscribe
    public void onBypassChanged(final DeviceEvents.BypassChangedEvent event) {
        // The bypass toggle is reported first, before the settings reports that follow from it.
        toggleBypass(DeviceUtils.isBypassEnabled(event.mDevice));

        // A missing args map or a missing reason both count as Manual.
        BypassChangedReason bypassReason = (event.mArgs == null) ?
                BypassChangedReason.Manual : event.mArgs.get(BypassChangedReason.class);
        if (bypassReason == null) {
            bypassReason = BypassChangedReason.Manual;
        }

        final FilterChangedReason filterChangedReason;
        final EffectChangedReason effectChangedReason;
        final EqChangedReason eqChangedReason;
        final VolumeChangedReason volumeChangedReason;

        switch (bypassReason) {
            case BypassToast:
                filterChangedReason = FilterChangedReason.BypassToast;
                effectChangedReason = EffectChangedReason.BypassToast;
                eqChangedReason = EqChangedReason.BypassToast;
                volumeChangedReason = VolumeChangedReason.BypassToast;
                break;
            case Manual:
            default:
                filterChangedReason = FilterChangedReason.Bypass;
                effectChangedReason = EffectChangedReason.Bypass;
                eqChangedReason = EqChangedReason.Bypass;
                volumeChangedReason = VolumeChangedReason.Bypass;
                break;
        }

        // Turning bypass on reports the settings as switched off; turning it off reports the
        // active settings again.
        if (DeviceUtils.isBypassEnabled((event.mDevice))) {
            applyBypassSettings(event.mDevice,
                    filterChangedReason,
                    effectChangedReason,
                    eqChangedReason,
                    volumeChangedReason
            );
        } else {
            applyActiveSettings(event.mDevice,
                    filterChangedReason,
                    effectChangedReason,
                    eqChangedReason,
                    volumeChangedReason
            );
        }
    }

    @Subscribe
    public void onVolumeChanged(final DeviceEvents.VolumeChangedEvent event) {
        // Volume changes without args or without a VolumeChangedReason are not reported at all.
        if (event.mArgs != null) {
            final VolumeChangedReason reason =
                    event.mArgs.get(VolumeChangedReason.class);
            if (reason != null) {
                // HiDb state is read when the event arrives, not when a delayed report runs.
                final boolean enableHiDb = event.mDevice.isHighSplEnabled();

                switch (reason) {
                    case Manual:
                    case ResetGesture:
                        // Manual and reset-gesture changes come in bursts, so only the last one
                        // within 2000 ms is reported. Other reasons are reported at once and do
                        // not touch the Volume counter, so a pending manual report still goes out
                        // afterwards.
                        scheduleDebounced(DebounceKey.Volume, new Runnable() {
                            @Override
                            public void run() {
                                setVolume(event.mVolume, reason, enableHiDb);
                            }
                        });
                        break;
                    default:
                        setVolume(event.mVolume, reason, enableHiDb);
                        break;
                }
            }
        }
    }

    @Subscribe
    public void onEqChangedEvent(final DeviceEvents.EqChangedEvent event) {
        if (event.mArgs != null) {
            final EqChangedReason reason =
                    event.mArgs.get(EqChangedReason.class);
            if (reason != null) {
                // Every EQ change with a reason is debounced, so only the last event within 2000
                // ms produces a report.
                scheduleDebounced(DebounceKey.Eq, new Runnable() {
                    @Override
                    public void run() {
                        int bandIndex = event.mBandIndex;

                        // Restored and Reset affect the whole EQ, so the band index is replaced by
                        // a sentinel; for other change types the event's own band index is kept.
                        if (event.mChangeType != null) {
                            switch (event.mChangeType) {
                                case Restored:
                                    bandIndex = ALL_BANDS_RESTORED;
                                    break;
                                case Reset:
                                    bandIndex = ALL_BANDS_RESET;
                                    break;
                                default:
                                    break;
                            }
                        }

                        setEq(event.mEqualizerConfig, bandIndex, reason);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEffectsChanged(final DeviceEvents.EffectsUpdatedEvent event) {
        if (event.mArgs != null) {
            final EffectChangedReason reason =
                    event.mArgs.get(EffectChangedReason.class);
            if (reason != null) {
                // Reported as enabled for an Added change, or for AllChanged while the device
                // still has at least one active effect; every other change type, such as a
                // removal, is reported as disabled.
                setEffect(event.mEffect, reason,
                        event.mChangeType == DeviceEvents.EffectsUpdatedEvent.ChangeType.Added ||
                                (event.mChangeType == DeviceEvents.EffectsUpdatedEvent.ChangeType.AllChanged &&
                                        event.mDevice.getActiveEffects().size() > 0));
            }
        }
    }

    @Subscribe
    public void onFilterChanged(final DeviceEvents.FiltersUpdatedEvent event) {
        // Demo devices never produce filter reports.
        if (!event.mDevice.isDemoDevice() && event.mArgs != null) {
            final FilterChangedReason reason =
                    event.mArgs.get(FilterChangedReason.class);

            if (reason != null) {
                boolean enableFilter = true;

                // Reasons that switch the filter off or on are fixed; for any other reason the
                // device's current state decides, e.g. one active filter gives enabled = true and
                // none gives false.
                switch (reason) {
                    case OtherFilterSelected:
                    case EqEnabled:
                    case ManualPowerOff:
                    case InsertedIntoCase:
                    case ConnectionLost:
                        enableFilter = false;
                        break;
                    case ManualPowerOn:
                    case RemovedFromCase:
                    case ConnectionRestored:
                        enableFilter = true;
                        break;
                    default:
                        enableFilter = event.mDevice.getActiveFilters().size() > 0;
                        break;
                }

                setFilter(event.mFilter, reason, enableFilter);
            }
        }
    }

    @Subscribe
    public void onHiDbChanged(final DeviceEvents.SplChangedEvent event) {
        if (event.mArgs != null) {
            HiDbChangedReason hiDbChangedReason =
                            event.mArgs.get(HiDbChangedReason.class);

            // An SPL change without its own reason but caused by a filter change is reported with
            // the Filter reason; if neither reason is present nothing is reported.
            if (hiDbChangedReason == null && event.mArgs.get(FilterChangedReason.class) != null) {
                hiDbChangedReason = HiDbChangedReason.Filter;
            }

            if (hiDbChangedReason != null) {
                setHiDb(event.mDevice.isHighSplEnabled(), hiDbChangedReason);
            }
        }
    }

    @Subscribe
    public void onDeviceStateChanged(final DeviceEvents.DeviceStateEvent event) {
        // Only connect and disconnect state changes of real devices are reported; other state
        // events are ignored.
        if (!event.mDevice.isDemoDevice()) {
            if (event.mStateEvent == DeviceEvents.DeviceStateEvent.StateEvent.Connected ||
                    event.mStateEvent == DeviceEvents.DeviceStateEvent.StateEvent.Disconnected) {

                final boolean connected = event.mStateEvent == DeviceEvents.DeviceStateEvent.StateEvent.Connected;

                if (connected) {
                    // Moving the counter on voids a disconnect still waiting out its delay, so it
                    // is not reported after this connect.
                    Integer disconnects = mActionCounters.get(DebounceKey.Disconnect);
                    // A null count means no disconnect was ever scheduled, so there is nothing
                    // pending to cancel.
                    if (disconnects != null) {
                        mActionCounters.put(DebounceKey.Disconnect, disconnects + 1);
                    }
                    if (event.mDevice instanceof HereBleDevice &&
                        (TextUtils.isEmpty(event.mDevice.getSerialNumber()) || TextUtils.isEmpty(event.mDevice.getFirmwareVersion()))) {
                        // not good enough to report budsConnected quite yet
                        mAwaitingDeviceInfo = true;
                    } else {
                        // The connect reason is always null here, and the active settings are
                        // reported right after the connect so the session starts with the device's
                        // current state.
                        budsConnected(event.mDevice, connected, null);
                        applyActiveSettings(event.mDevice,
                                FilterChangedReason.ConnectionRestored,
                                EffectChangedReason.ConnectionRestored,
                                EqChangedReason.ConnectionRestored,
                                VolumeChangedReason.ConnectionRestored);
                    }
                } else {
                    // Disconnects are debounced: a second disconnect within 2000 ms replaces the
                    // first, so only one report goes out; a connect within that time cancels it.
                    scheduleDebounced(DebounceKey.Disconnect, new Runnable() {
                        @Override
                        public void run() {
                            // connected is false in this branch, so the delayed report is always a
                            // disconnect followed by the settings reported as lost.
                            budsConnected(event.mDevice, connected, null);
                            applyBypassSettings(event.mDevice,
                                    FilterChangedReason.ConnectionLost,
                                    EffectChangedReason.ConnectionLost,
                                    EqChangedReason.ConnectionLost,
                                    VolumeChangedReason.ConnectionLost);
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onHereBleDeviceInfoUpdatedEvent(final HereBleDeviceProvider.HereBleDeviceInfoUpdatedEvent event) {
        // Both values must be non-empty; an update with only one of them leaves the pending bond
        // and connect reports waiting for a later update.
        if (!TextUtils.isEmpty(event.mDevice.getSerialNumber()) && !TextUtils.isEmpty(event.mDevice.getFirmwareVersion())) {
            if (mLastBondSource != null) {
                budsBonded(event.mDevice, mLastBondSource);
                // Cleared so that later info updates for the same or another device do not report
                // the bond again.
                mLastBondSource = null;
            }

            // Finishes the connect that onDeviceStateChanged deferred, with the same reports it
            // would have made.
            if (mAwaitingDeviceInfo) { // In the case of reconnect
                mAwaitingDeviceInfo = false;
                budsConnected(event.mDevice, true, null);
                applyActiveSettings(event.mDevice,
                        FilterChangedReason.ConnectionRestored,
                        EffectChangedReason.ConnectionRestored,
                        EqChangedReason.ConnectionRestored,
                        VolumeChangedReason.ConnectionRestored);
            }
        }
    }

    @Subscribe
    public void onBudsPowerStateChangedEvent(DeviceEvents.BudsPowerStateChangedEvent event) {
        if (!event.mDevice.isDemoDevice()) {
            // Settings are reported only for four transitions between BLE power states: into or
            // out of the charger nap, and into or out of the app nap; other transitions only get
            // the on/off report below.
            if (event.mDevice instanceof HereBleDevice && event.mPrevState instanceof HereBleDevice.PowerState &&
                event.mNewState instanceof HereBleDevice.PowerState) {
                final HereBleDevice.PowerState prevState = (HereBleDevice.PowerState) event.mPrevState;
                final HereBleDevice.PowerState newState = (HereBleDevice.PowerState) event.mNewState;

                if (prevState == HereBleDevice.PowerState.Awake && newState == HereBleDevice.PowerState.NapCharger) {
                    applyBypassSettings(event.mDevice,
                            FilterChangedReason.InsertedIntoCase,
                            EffectChangedReason.InsertedIntoCase,
                            EqChangedReason.InsertedIntoCase,
                            VolumeChangedReason.InsertedIntoCase
                    );
                } else if (prevState == HereBleDevice.PowerState.NapCharger && newState == HereBleDevice.PowerState.Awake) {
                    applyActiveSettings(event.mDevice,
                            FilterChangedReason.RemovedFromCase,
                            EffectChangedReason.RemovedFromCase,
                            EqChangedReason.RemovedFromCase,
                            VolumeChangedReason.RemovedFromCase
                    );
                } else if (prevState == HereBleDevice.PowerState.Awake && newState == HereBleDevice.PowerState.NapApp) {
                    applyBypassSettings(event.mDevice,
                            FilterChangedReason.ManualPowerOff,
                            EffectChangedReason.ManualPowerOff,
                            EqChangedReason.ManualPowerOff,
                            VolumeChangedReason.ManualPowerOff
                    );
                } else if (prevState == HereBleDevice.PowerState.NapApp && newState == HereBleDevice.PowerState.Awake) {
                    applyActiveSettings(event.mDevice,
                            FilterChangedReason.ManualPowerOn,
                            EffectChangedReason.ManualPowerOn,
                            EqChangedReason.ManualPowerOn,
                            VolumeChangedReason.ManualPowerOn
                    );
                }
            }

            // Reported for every power state change of a non-demo device, whether or not a
            // settings transition matched.
            reportEvent(AnalyticsEvent.BudsOnOff, mArgsFactory.getBudsOnOffArgs(event.mDevice));
        }
    }

    //
    // Other stuff
    //

    void applyActiveSettings(IDevice device,
                             FilterChangedReason filterChangedReason,
                             EffectChangedReason effectChangedReason,
                             EqChangedReason eqChangedReason,
                             VolumeChangedReason volumeChangedReason) {
        // Reports the device's current audio setup as switched on, in the order filter or EQ, then
        // effect, then volume.
        final Set<FilterImpl> activeFilters = device.getActiveFilters();
        Set<EffectImpl> activeEffects = device.getActiveEffects();

        // Filter
        if (activeFilters.size() > 0) {
            // Only one filter is reported: the first one the set's iterator returns. An active
            // filter also stands in for the EQ, so setEq is reported only when no filter is
            // active.
            setFilter(activeFilters.iterator().next(),
                    filterChangedReason,
                    true
            );
        } else {
            // EQ
            setEq(device.getEqualizerConfig(), ALL_BANDS_RESTORED, eqChangedReason);
        }

        // Effect
        if (activeEffects.size() > 0) {
            // No particular effect is named; the report only says that effects are on.
            setEffect(null, effectChangedReason, true);
        }

        // Volume
        setVolume(device.getVolume(), volumeChangedReason, device.isHighSplEnabled());
    }

    void applyBypassSettings(IDevice device,
                             FilterChangedReason filterChangedReason,
                             EffectChangedReason effectChangedReason,
                             EqChangedReason eqChangedReason,
                             VolumeChangedReason volumeChangedReason) {
        // Reports the setup as switched off: any active filter and effects as disabled, volume as
        // 0 and the EQ as reset with no configuration; volume and EQ are reported even when
        // nothing was active.
        final Set<FilterImpl> activeFilters = device.getActiveFilters();
        final Set<EffectImpl> activeEffects = device.getActiveEffects();

        // Filter
        if (activeFilters.size() > 0) {
            setFilter(activeFilters.iterator().next(), filterChangedReason, false);
        }

        // Effect
        if (activeEffects.size() > 0) {
            setEffect(null, effectChangedReason, false);
        }

        // Volume
        setVolume(0f, volumeChangedReason, device.isHighSplEnabled());

        // EQ
        setEq(null, ALL_BANDS_RESET, eqChangedReason);
    }


    // Runs the task after the key's delay, unless another task was scheduled for the same key meanwhile.
    void scheduleDebounced(final DebounceKey key, final Runnable task) {
        // Example: first call for Eq stores 1 and expects 1; a second call 500 ms later stores 2
        // and expects 2. When the first delay ends the counter is 2, so only the second task runs.
        Integer val = mActionCounters.get(key);

        if (val == null) {
            val = 0;
        }

        val++;

        mActionCounters.put(key, val);

        final int expected = val.intValue();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Integer current = mActionCounters.get(key);

                // current cannot be null here, because the counter for this key was stored before
                // the task was posted.
                if (expected == current.intValue()) {
                    task.run();
                }
            }
        }, key.delayMs);
    }
}
