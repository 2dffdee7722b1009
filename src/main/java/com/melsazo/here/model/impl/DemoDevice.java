/*
 * Simulates buds in memory so the app can run without hardware. Each setter updates fields and
 * posts the same device events as the real device, but nothing is sent anywhere. Effects, filters
 * and the EQ live in mDefaultFilter. Enabling a filter first saves them in mBackupFilter.
 * Disabling the last filter with a restore request swaps them back and posts them again. High SPL
 * follows the active filter unless the user switched it on. One shared instance is used, the one
 * DemoDeviceProvider hands out.
 */
package com.melsazo.here.model.impl;

import android.support.annotation.Nullable;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.Log;
import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.interfaces.IAppModel;
import com.squareup.otto.Bus;

import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * The device the app works on while no buds are usable. It keeps its settings in memory, follows
 * the rules of HereBleDevice and posts the same events, but sends nothing.
 */
public class DemoDevice extends BaseDevice {

    private static final String TAG = DemoDevice.class.getSimpleName();
    /**
     * At most two effects can be active at once; toggleEffect ignores a third with a warning and
     * posts nothing.
     */
    private static final int MAX_ENABLED_EFFECT_COUNT = 2;

    /**
     * The instance is created when the class loads, and its constructor injects from
     * ContextProvider, so the model component must already exist by then.
     */
    public static final DemoDevice sDefaultDemoDevice = new DemoDevice();

    @Inject
    IAppModel mAppModel;
    @Inject
    Bus mBus;

    /**
     * This holds the current effects, filters and EQ. disableFilter replaces this object with the
     * backup, so a reference held across a restore still points at the old settings.
     */
    private MutableFilterImpl mDefaultFilter = new MutableFilterImpl();
    /**
     * A snapshot of mDefaultFilter, taken before the first filter is enabled; it is null when no
     * restore is pending.
     */
    private MutableFilterImpl mBackupFilter;
    private int mVolume;
    private boolean mHighSplEnabled;
    /**
     * True only while the user's last setHighSplEnabled call turned high SPL on; while it is true,
     * filters leave mHighSplEnabled alone.
     */
    private boolean mHighSplEnabledByUser;
    private boolean mSleepModeEnabled;

    DemoDevice() {
        ContextProvider.getModelComponent().inject(this);
    }

    @Override
    public void initializeForUse(DeviceConfig deviceConfig, @Nullable DeviceEvents.EventArgs eventArgs) {
        postInMainThread(mBus, new DeviceEvents.DeviceStateEvent(this, eventArgs, DeviceEvents.DeviceStateEvent.StateEvent.Usable));
    }

    @Override
    public void connect(@Nullable DeviceEvents.EventArgs eventArgs) {
        postInMainThread(mBus, new DeviceEvents.DeviceStateEvent(this, eventArgs, DeviceEvents.DeviceStateEvent.StateEvent.Connecting));
        postInMainThread(mBus, new DeviceEvents.DeviceStateEvent(this, eventArgs, DeviceEvents.DeviceStateEvent.StateEvent.Connected));
    }

    @Override
    public void disconnect(@Nullable DeviceEvents.EventArgs eventArgs) {
        postInMainThread(mBus, new DeviceEvents.DeviceStateEvent(this, eventArgs, DeviceEvents.DeviceStateEvent.StateEvent.Disconnected));
    }

    /**
     * BaseDevice compares devices by id, so any two DemoDevice instances are equal.
     */
    @Override
    public String getId() {
        return "demo";
    }

    @Override
    public String getName() {
        return "Demo";
    }

    @Override
    public String getFirmwareVersion() {
        return "";
    }

    @Override
    public String getHardwareVersion() {
        return "";
    }

    @Override
    public String getSerialNumber() {
        return "";
    }

    @Override
    public boolean isDemoDevice() {
        return true;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    /**
     * There is no battery to report, which the UI shows as unavailable.
     */
    @Override
    public float getBatteryLevel() {
        return -1;
    }

    @Override
    public boolean isHighSplEnabled() {
        return mHighSplEnabled;
    }

    @Override
    public void setHighSplEnabled(boolean enable, @Nullable DeviceEvents.EventArgs eventArgs) {
        // The choice is recorded as the user's. Passing true stops filters from changing SPL;
        // passing false lets filters drive it again.
        mHighSplEnabledByUser = enable;
        mHighSplEnabled = enable;
        postInMainThread(mBus, new DeviceEvents.SplChangedEvent(this, eventArgs));
    }

    @Override
    public boolean isSleepModeEnabled() {
        return mSleepModeEnabled;
    }

    /**
     * Sleeping is the buds' NapApp state, as reported by HereBleDevice.
     */
    @Override
    public void setSleepModeEnabled(boolean enable, DeviceEvents.EventArgs eventArgs) {
        // Nothing is posted when the state does not change. Otherwise the power-state event is
        // followed by a battery event with null args.
        if (enable != mSleepModeEnabled) {
            mSleepModeEnabled = enable;
            postInMainThread(mBus, new DeviceEvents.BudsPowerStateChangedEvent(this, eventArgs,
                    enable ? HereBleDevice.PowerState.Awake : HereBleDevice.PowerState.NapApp,
                    enable ? HereBleDevice.PowerState.NapApp : HereBleDevice.PowerState.Awake));
            postInMainThread(mBus, new DeviceEvents.BatteryLevelChangedEvent(this, null));
        }
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    /**
     * Clamped to the configured range; dropped while sleeping.
     */
    @Override
    public void setVolume(int volumeLevel, @Nullable DeviceEvents.EventArgs eventArgs) {
        if (!mSleepModeEnabled) {
            DeviceConfig.VolumeConfig volCfg = mAppModel.getDeviceConfig().getAcousticConfig().getVolumeConfig();
            // With a configured range of 0 to 10, a request of 15 stores 10 and a request of -3
            // stores 0; the event carries the clamped value.
            mVolume = Math.min(Math.max(volumeLevel, volCfg.getMinValue()), volCfg.getMaxValue());
            postInMainThread(mBus, new DeviceEvents.VolumeChangedEvent(this, eventArgs, mVolume));
        }
    }

    @Override
    public int maxNumOfActiveEffects() {
        return MAX_ENABLED_EFFECT_COUNT;
    }

    @Override
    public Set<EffectImpl> getActiveEffects() {
        return mDefaultFilter.getEffects();
    }

    @Override
    public Set<FilterImpl> getActiveFilters() {
        return mDefaultFilter.getFilters();
    }

    @Override
    public boolean isFilterActive(FilterImpl filter) {
        return mDefaultFilter.getFilters().contains(filter);
    }

    @Override
    public boolean isEffectActive(EffectImpl effect) {
        return mDefaultFilter.getEffects().contains(effect);
    }

    @Override
    public void configureEffect(EffectImpl effect, EnumMap<EffectImpl.EffectConfig, Object> effectConfig, @Nullable DeviceEvents.EventArgs eventArgs) {
        // Only the Active key is acted on. Other entries in effectConfig are ignored, and without
        // Active nothing happens.
        if (effectConfig.containsKey(EffectImpl.EffectConfig.Active)) {
            toggleEffect(effect, (Boolean) effectConfig.get(EffectImpl.EffectConfig.Active), eventArgs);
        }
    }

    /**
     * The same options as HereBleDevice.configureFilter.
     */
    @Override
    public void configureFilter(FilterImpl filter, EnumMap<FilterImpl.FilterConfig, Object> filterConfig, @Nullable DeviceEvents.EventArgs eventArgs) {
        // A missing key counts as false. For example, {Active=false,
        // ReloadPreviousSettingsOnDisable=true} turns the filter off and restores the backed-up
        // settings once no filter remains.
        boolean reloadPrevious = filterConfig.containsKey(FilterImpl.FilterConfig.ReloadPreviousSettingsOnDisable)
                && (Boolean) filterConfig.get(FilterImpl.FilterConfig.ReloadPreviousSettingsOnDisable);
        // Only the key's presence matters, not its value. Each other active filter is turned off,
        // without restoring the backup and with null args, before the requested filter is handled.
        if (filterConfig.containsKey(FilterImpl.FilterConfig.DisableOthers)) {
            for (FilterImpl activeFilter : mDefaultFilter.getFilters()) {
                if (!activeFilter.getFilterId().equals(filter.getFilterId())) {
                    disableFilter(activeFilter, false, null);
                }
            }
        }
        if (filterConfig.containsKey(FilterImpl.FilterConfig.Active)) {
            if ((Boolean) filterConfig.get(FilterImpl.FilterConfig.Active)) {
                enableFilter(filter, eventArgs);
            } else {
                disableFilter(filter, reloadPrevious, eventArgs);
            }
        }
    }

    @Override
    public List<EffectImpl> getSupportedEffects() {
        return mAppModel.getEffects();
    }

    @Override
    public List<FilterImpl> getSupportedFilters() {
        return mAppModel.getFilters();
    }

    /**
     * Starts as the app's default EQ, reset to zero gains, which is posted like any reset.
     */
    @Override
    public MutableEqualizerConfig getEqualizerConfig() {
        // The EQ is created on first read, and that read posts a Reset event with null args, so
        // even this getter can cause a post.
        if (mDefaultFilter.getEqualizerConfig() == null) {
            resetEqualizer(null);
        }
        return mDefaultFilter.getEqualizerConfig();
    }

    @Override
    public void setEqBiquads(int eqIndex, BiquadFilterGroup biquadFilterGroup, @Nullable DeviceEvents.EventArgs eventArgs) {
        // Calling getEqualizerConfig makes sure a config exists before the band is replaced; the
        // event then carries that same config object.
        MutableEqualizerConfig eq = getEqualizerConfig();
        eq.setBandFilters(eqIndex, biquadFilterGroup);
        postInMainThread(mBus, new DeviceEvents.EqChangedEvent(this, eventArgs, eq, biquadFilterGroup, eqIndex));
    }

    private void resetEqualizer(@Nullable DeviceEvents.EventArgs eventArgs) {
        // This is built from the app's default EQ, its gains are zeroed, and it is installed as
        // the current EQ.
        MutableEqualizerConfig defaultEq = new MutableEqualizerConfig(mAppModel.getDefaultEqualizerConfig());
        defaultEq.reset();
        mDefaultFilter.setEqualizerConfig(defaultEq);
        postInMainThread(mBus, new DeviceEvents.EqChangedEvent(this, eventArgs, defaultEq, DeviceEvents.EqChangedEvent.ChangeType.Reset));
    }

    /**
     * Returns true when any band has a non-zero gain, so gains 0, 0, 2 count as dirty and all
     * zeros do not. Every band needs a gain here, since doubleValue is read.
     */
    private static boolean isEqStateDirty(EqualizerConfig eqConfig) {
        for (BiquadFilterGroup band : eqConfig.getBands()) {
            if (band.getGain().doubleValue() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enabling beyond MAX_ENABLED_EFFECT_COUNT is ignored.
     */
    private void toggleEffect(EffectImpl effect, boolean active, @Nullable DeviceEvents.EventArgs eventArgs) {
        if (!active) {
            // Removed is posted whether or not the effect was active.
            mDefaultFilter.removeEffect(effect);
            postInMainThread(mBus, new DeviceEvents.EffectsUpdatedEvent(this, eventArgs, effect,
                    DeviceEvents.EffectsUpdatedEvent.ChangeType.Removed));
        } else if (mDefaultFilter.getEffects().size() >= MAX_ENABLED_EFFECT_COUNT) {
            Log.w(TAG, "Can't enable effect because we reached max effect limit. effect=" + effect.getLocalizedName());
        } else {
            mDefaultFilter.addEffect(effect);
            postInMainThread(mBus, new DeviceEvents.EffectsUpdatedEvent(this, eventArgs, effect,
                    DeviceEvents.EffectsUpdatedEvent.ChangeType.Added));
        }
    }

    private void resetAllEffects(@Nullable DeviceEvents.EventArgs eventArgs) {
        for (EffectImpl effect : mDefaultFilter.getEffects()) {
            mDefaultFilter.removeEffect(effect);
        }
        postInMainThread(mBus, new DeviceEvents.EffectsUpdatedEvent(this, eventArgs, null,
                DeviceEvents.EffectsUpdatedEvent.ChangeType.AllChanged));
    }

    /**
     * As HereBleDevice.enableFilter: the settings before the first filter are backed up, a non-zero
     * EQ is reset, effects are cleared, and the filter's SPL environment applies unless the user
     * chose high SPL.
     */
    private void enableFilter(FilterImpl filter, @Nullable DeviceEvents.EventArgs eventArgs) {
        // The EQ is read first so it exists before the backup is taken, which puts it in the
        // backup.
        MutableEqualizerConfig eq = getEqualizerConfig();
        // A backup is taken only when none is pending, so switching from one filter to another
        // keeps the settings from before the first filter.
        if (mBackupFilter == null) {
            mBackupFilter = new MutableFilterImpl(mDefaultFilter);
        }
        if (isEqStateDirty(eq)) {
            resetEqualizer(eventArgs);
        }
        // Args are passed only when the backed-up settings held an effect, so a clear that removed
        // nothing reports no reason.
        resetAllEffects(mBackupFilter.getEffects().size() > 0 ? eventArgs : null);
        for (FilterImpl activeFilter : mDefaultFilter.getFilters()) {
            mDefaultFilter.removeFilter(activeFilter);
        }
        mDefaultFilter.addFilter(filter);
        // For example, while the user has not switched high SPL on, a filter whose high-SPL
        // environment is on turns SPL on and posts SplChangedEvent. A filter whose environment
        // matches the current SPL posts nothing.
        if (!mHighSplEnabledByUser && filter.getHighSplEnv() != mHighSplEnabled) {
            mHighSplEnabled = filter.getHighSplEnv();
            postInMainThread(mBus, new DeviceEvents.SplChangedEvent(this, eventArgs));
        }
        postInMainThread(mBus, new DeviceEvents.FiltersUpdatedEvent(this, eventArgs, filter,
                DeviceEvents.FiltersUpdatedEvent.ChangeType.Added));
    }

    /**
     * As HereBleDevice.disableFilter: restoring brings back the backed-up EQ and effects and posts
     * them as HereBleDevice does when it reapplies them, and turns off high SPL the filter set.
     */
    private void disableFilter(FilterImpl filter, boolean restorePrevious, @Nullable DeviceEvents.EventArgs eventArgs) {
        mDefaultFilter.removeFilter(filter);
        postInMainThread(mBus, new DeviceEvents.FiltersUpdatedEvent(this, eventArgs, filter,
                DeviceEvents.FiltersUpdatedEvent.ChangeType.Removed));

        // A restore happens only when requested, when no filter is still active and when a backup
        // exists. Clearing mBackupFilter lets the next enableFilter take a fresh backup.
        if (restorePrevious && mDefaultFilter.getFilters().size() == 0 && mBackupFilter != null) {
            mDefaultFilter = mBackupFilter;
            mBackupFilter = null;
            // The volume is not part of the backup; its current value is posted again so listeners
            // refresh along with the restored settings.
            postInMainThread(mBus, new DeviceEvents.VolumeChangedEvent(this, eventArgs, mVolume));
            MutableEqualizerConfig eq = getEqualizerConfig();
            // A restored EQ with a non-zero gain is posted as Restored with the args, and an
            // all-zero EQ as Reset with null args. If the backup had no EQ, getEqualizerConfig
            // posts its own Reset first.
            boolean eqRestored = isEqStateDirty(eq);
            postInMainThread(mBus, new DeviceEvents.EqChangedEvent(this, eqRestored ? eventArgs : null, eq,
                    eqRestored ? DeviceEvents.EqChangedEvent.ChangeType.Restored : DeviceEvents.EqChangedEvent.ChangeType.Reset));
            postInMainThread(mBus, new DeviceEvents.EffectsUpdatedEvent(this,
                    mDefaultFilter.getEffects().size() > 0 ? eventArgs : null, null,
                    DeviceEvents.EffectsUpdatedEvent.ChangeType.AllChanged));
            // High SPL is turned off only when the user did not choose it and this filter's
            // environment is the one that turned it on.
            if (mHighSplEnabled && !mHighSplEnabledByUser && filter.getHighSplEnv()) {
                mHighSplEnabled = false;
                postInMainThread(mBus, new DeviceEvents.SplChangedEvent(this, eventArgs));
            }
        }
    }
}
