/*
 * Contract for a controllable device, physical or demo. It is set up with initializeForUse and a
 * DeviceConfig, then connected or disconnected. It reports identity, versions, battery and volume,
 * and it switches high SPL, sleep mode, effects, filters and equalizer biquads. The mutators take
 * a DeviceEvents.EventArgs, which is marked nullable on some of them.
 */
package com.melsazo.here.model.interfaces;

import android.support.annotation.Nullable;

import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.DeviceConfig;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.FilterImpl;

import java.util.EnumMap;
import java.util.List;
import java.util.Set;

public interface IDevice
{
    void initializeForUse(DeviceConfig deviceConfig, DeviceEvents.EventArgs eventArgs);

    void connect(DeviceEvents.EventArgs eventArgs);
    void disconnect(DeviceEvents.EventArgs eventArgs);

    String getId();
    String getName();

    String getFirmwareVersion();
    String getHardwareVersion();
    String getSerialNumber();

    boolean isDemoDevice();
    boolean isHighSplEnabled();
    void setHighSplEnabled(boolean enable, @Nullable DeviceEvents.EventArgs eventArgs);

    void setSleepModeEnabled(boolean enable, DeviceEvents.EventArgs eventArgs);
    boolean isSleepModeEnabled();

    int getVolume();
    void setVolume(int volumeLevel, @Nullable DeviceEvents.EventArgs eventArgs);

    boolean isConnecting();
    float getBatteryLevel();

    int maxNumOfActiveEffects();
    Set<EffectImpl> getActiveEffects();
    Set<FilterImpl> getActiveFilters();

    boolean isFilterActive(FilterImpl filter);
    boolean isEffectActive(EffectImpl effect);

    /**
     * Config maps are keyed by EffectConfig or FilterConfig; DeviceUtils.createEffectConfig and
     * createFilterConfig build them from pairs such as Active with a Boolean.
     */
    void configureEffect(EffectImpl effect, EnumMap<EffectImpl.EffectConfig, Object> effectConfig, @Nullable DeviceEvents.EventArgs eventArgs);
    void configureFilter(FilterImpl filter, EnumMap<FilterImpl.FilterConfig, Object> filterConfig, @Nullable DeviceEvents.EventArgs eventArgs);

    List<EffectImpl> getSupportedEffects();
    List<FilterImpl> getSupportedFilters();

    EqualizerConfig getEqualizerConfig(); //Dev Note :keeps track of the current version of the filter biquads applied to the device.
    /**
     * Sends one biquad filter group for the equalizer at index eqIndex.
     */
    void setEqBiquads(int eqIndex, BiquadFilterGroup biquadFilterGroup, @Nullable DeviceEvents.EventArgs eventArgs);


}
