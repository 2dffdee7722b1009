/*
 * Static shortcuts over IDevice. The effect and filter toggles read the current state, build an
 * EnumMap config from alternating key and value arguments, and pass it to configureEffect or
 * configureFilter. The remaining helpers forward to a HereBleDevice operation only when the device
 * is of that type. For any other device type the setters do nothing and the getters return false.
 */
package com.melsazo.here.model.interfaces;

import android.support.annotation.Nullable;

import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.FilterImpl;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Interface methods are great but sometimes you just want simpler boilerplate
 * for frequent operations.
 */

public class DeviceUtils
{
    public static void disableActiveEffects(IDevice device, @Nullable DeviceEvents.EventArgs eventArgs)
    {
        // For any other IDevice type the call is skipped and no error is raised.
        if(device instanceof HereBleDevice) ((HereBleDevice) device).resetAllEffects(eventArgs);
    }

    public static void toggleEffect(IDevice device, EffectImpl effect, @Nullable DeviceEvents.EventArgs eventArgs)
    {
        // The new state inverts the state read from the device just before, e.g. an active effect
        // gets Active=false.
        boolean enable = !device.isEffectActive(effect);
        device.configureEffect(effect, createEffectConfig(EffectImpl.EffectConfig.Active, enable), eventArgs);
    }

    public static void toggleFilter(IDevice device, FilterImpl filter, @Nullable DeviceEvents.EventArgs eventArgs)
    {
        // Both directions set DisableOthers=true, and ReloadPreviousSettingsOnDisable is true only
        // when switching off, e.g. an active filter gets Active=false, DisableOthers=true,
        // ReloadPreviousSettingsOnDisable=true.
        boolean enable = !device.isFilterActive(filter);
        device.configureFilter(filter, createFilterConfig(
                FilterImpl.FilterConfig.Active, enable,
                FilterImpl.FilterConfig.DisableOthers, true,
                FilterImpl.FilterConfig.ReloadPreviousSettingsOnDisable, !enable), eventArgs);
    }

    public static void disableFiltersAndReloadEq(IDevice device, @Nullable DeviceEvents.EventArgs eventArgs)
    {
        // Loops over a copy of the active set, so changes configureFilter makes to the device's
        // own set cannot disturb the iteration.
        for(FilterImpl filter : new ArrayList<>(device.getActiveFilters()))
            device.configureFilter(filter, createFilterConfig(
                    FilterImpl.FilterConfig.Active, false,
                    FilterImpl.FilterConfig.DisableOthers, true,
                    FilterImpl.FilterConfig.ReloadPreviousSettingsOnDisable, true), eventArgs);
    }

    public static void resetEqualizer(IDevice device, DeviceEvents.EventArgs eventArgs)
    {
        if(device instanceof HereBleDevice) ((HereBleDevice) device).resetEqualizer(eventArgs);
    }

    public static void reset(IDevice device)
    {
        if(device instanceof HereBleDevice) ((HereBleDevice) device).performSystemReset();
    }

    public static void setBypassEnabled(IDevice device, boolean enable, DeviceEvents.EventArgs eventArgs)
    {
        if(device instanceof HereBleDevice) ((HereBleDevice) device).setBypassEnabled(enable, eventArgs);
    }

    public static boolean isBypassEnabled(IDevice device)
    {
        // A device of another type reports false here, and isCharging and isTrimmingEnabled do the
        // same.
        return device instanceof HereBleDevice && ((HereBleDevice) device).isBypassEnabled();
    }

    public static boolean isCharging(IDevice device)
    {
        return device instanceof HereBleDevice && ((HereBleDevice) device).isCharging();
    }

    public static void setTrimmingEnabled(IDevice device, boolean enable, DeviceEvents.EventArgs eventArgs)
    {
        if(device instanceof HereBleDevice) ((HereBleDevice) device).setTrimmingEnabled(enable, eventArgs);
    }

    public static boolean isTrimmingEnabled(IDevice device)
    {
        return device instanceof HereBleDevice && ((HereBleDevice) device).isTrimmingEnabled();
    }

    public static void setVolumeDelta(IDevice device, int delta, DeviceEvents.EventArgs eventArgs)
    {
        // The target is the current volume plus delta, e.g. 5 + (-2) sets 3; no clamping happens
        // here, so any range limit rests with setVolume.
        if(device instanceof HereBleDevice) ((HereBleDevice) device).setVolume(device.getVolume() + delta, eventArgs);
    }

    /**
     * Takes alternating key and value arguments, e.g. (Active, true) gives {Active=true}; a
     * repeated key keeps its last value, and no arguments give an empty map.
     */
    public static EnumMap<EffectImpl.EffectConfig, Object> createEffectConfig(Object ... params)
    {
        // An odd count would leave a key without a value, so it is rejected before any map is
        // built.
        if(params.length % 2 != 0) throw new IllegalArgumentException("Number of params should be even");

        EnumMap<EffectImpl.EffectConfig, Object> config = new EnumMap<>(EffectImpl.EffectConfig.class);
        // Each even-index argument must be an EffectConfig or the cast throws ClassCastException;
        // values are stored unchecked as Object.
        for(int i=0;i<params.length;i+=2) config.put((EffectImpl.EffectConfig) params[i], params[i+1]);
        return config;
    }

    /**
     * Same pair parsing as createEffectConfig, keyed by FilterConfig.
     */
    public static EnumMap<FilterImpl.FilterConfig, Object> createFilterConfig(Object ... params)
    {
        if(params.length % 2 != 0) throw new IllegalArgumentException("Number of params should be even");

        EnumMap<FilterImpl.FilterConfig, Object> config = new EnumMap<>(FilterImpl.FilterConfig.class);
        for(int i=0;i<params.length;i+=2) config.put((FilterImpl.FilterConfig) params[i], params[i+1]);
        return config;
    }
}
