/*
 * Builds the string-keyed property maps attached to analytics events, with a new HashMap for each
 * call. Each getter starts from newArgs, which adds the current user's email when there is one and
 * the identity of a device. It then adds its own keys, turning booleans and numbers into text with
 * String.valueOf and reasons into their label. Getters tied to a specific device pass that device
 * in. The others pass null and fall back to the app model's active or demo device.
 */
package com.melsazo.hereactivelistening.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Builds the event properties HereAnalyticsEngine reports. Every map carries the signed-in user's
 * email and a device, and stays mutable so callers can add keys.
 */
public class HereAnalyticsArgsFactory {

    @Inject
    IUserManager mUserManager;

    @Inject
    IAppModel mAppModel;

    /**
     * The injector creates the factory and then fills mUserManager and mAppModel, which newArgs
     * needs before any getter is called.
     */
    @Inject
    public HereAnalyticsArgsFactory() {
    }

    public Map<String, String> getScreenNavigationArgs(@NonNull IAnalyticsEngine.Screen currentScreen,
                                                       @Nullable IAnalyticsEngine.Screen lastScreen) {
        Map<String, String> args = newArgs(null);
        args.put("screen", currentScreen.label);
        // When there is no previous screen, last_screen is left out.
        if (lastScreen != null) {
            args.put("last_screen", lastScreen.label);
        }
        return args;
    }

    public Map<String, String> getMicPermissionArgs(boolean granted) {
        Map<String, String> args = newArgs(null);
        args.put("granted", String.valueOf(granted));
        return args;
    }

    public Map<String, String> getPushNotifPermissionArgs(boolean granted) {
        // This uses the same single granted key as the microphone map, so both events share one
        // shape.
        return getMicPermissionArgs(granted);
    }

    public Map<String, String> getSetVolumeArgs(float volume,
                                                @NonNull IAnalyticsEngine.VolumeChangedReason reason,
                                                boolean hiDbEnabled) {
        Map<String, String> args = newArgs(null);
        // The float is written in Java's text form, so a volume of 5 becomes 5.0.
        args.put("volume", String.valueOf(volume));
        args.put("reason", reason.label);
        args.put("hidb_enabled", String.valueOf(hiDbEnabled));
        return args;
    }

    public Map<String, String> getSetHiDbArgs(boolean enabled, IAnalyticsEngine.HiDbChangedReason reason) {
        Map<String, String> args = newArgs(null);
        args.put("enabled", String.valueOf(enabled));
        args.put("reason", reason.label);
        return args;
    }

    public Map<String, String> getToggleBypassArgs(boolean enabled) {
        Map<String, String> args = newArgs(null);
        args.put("enabled", String.valueOf(enabled));
        return args;
    }

    public Map<String, String> getBudsBondedArgs(IDevice device, IAnalyticsEngine.BondingSource source) {
        Map<String, String> args = newArgs(device);
        args.put("source", source.label);
        return args;
    }

    /**
     * The reason is optional; the engine currently always passes null.
     */
    public Map<String, String> getBudsConnectedArgs(IDevice device,
                                                    boolean isOn,
                                                    @Nullable IAnalyticsEngine.DeviceConnectReason connectReason) {
        Map<String, String> args = newArgs(device);
        args.put("connected", String.valueOf(isOn));
        if (connectReason != null) {
            args.put("reason", connectReason.label);
        }
        return args;
    }

    public Map<String, String> getBudsOnOffArgs(IDevice device) {
        Map<String, String> args = newArgs(device);
        // This reports the inverse of sleep mode, so a sleeping device gives on=false.
        args.put("on", String.valueOf(!device.isSleepModeEnabled()));
        return args;
    }

    public Map<String, String> getSetEffectArgs(@Nullable EffectImpl effect,
                                                @NonNull IAnalyticsEngine.EffectChangedReason reason,
                                                boolean enableEffect) {
        Map<String, String> args = newArgs(null);
        // The effect key is left out when effect is null, while reason and enabled are always set.
        if (effect != null) {
            args.put("effect", effect.getInternalName());
        }
        args.put("reason", reason.label);
        args.put("enabled", String.valueOf(enableEffect));
        return args;
    }

    public Map<String, String> getSetFilterArgs(@Nullable FilterImpl filter,
                                                @NonNull IAnalyticsEngine.FilterChangedReason reason,
                                                boolean enableFilter) {
        Map<String, String> args = newArgs(null);
        if (filter != null) {
            args.put("filter", filter.getInternalName());
        }
        args.put("reason", reason.label);
        args.put("enabled", String.valueOf(enableFilter));
        return args;
    }

    /**
     * bandNumStarting0 is a band index or one of the engine's ALL_BANDS_* sentinels; the gain is
     * reported for a single band only.
     */
    public Map<String, String> getSetEqArgs(@Nullable EqualizerConfig eq,
                                            int bandNumStarting0,
                                            @NonNull IAnalyticsEngine.EqChangedReason reason) {
        Map<String, String> args = newArgs(null);
        args.put("reason", reason.label);
        // The sentinels are checked before the value is treated as an index. For band 2 of a
        // three-band EQ with gain 1.5 there, band is 2 and gain is 1.5. For band 5 of that EQ,
        // only band is written. A band without a gain gives the text null.
        if (bandNumStarting0 == HereAnalyticsEngine.ALL_BANDS_RESTORED) {
            args.put("band", "all_restored");
        } else if (bandNumStarting0 == HereAnalyticsEngine.ALL_BANDS_RESET) {
            args.put("band", "all_reset");
        } else {
            args.put("band", String.valueOf(bandNumStarting0));
            if (eq != null && bandNumStarting0 < eq.getBands().size()) {
                args.put("gain", String.valueOf(eq.getBands().get(bandNumStarting0).getGain()));
            }
        }
        return args;
    }

    /**
     * Starts a map with the user's email and the given device, or the active (or demo) device
     * when null.
     */
    Map<String, String> newArgs(@Nullable IDevice device) {
        Map<String, String> args = new HashMap<>();
        IUser user = mUserManager.getCurrentUser();
        // The email is added only when a user is signed in and has an email; otherwise the key is
        // absent.
        if (user != null && user.getEmail() != null) {
            args.put("user_email", user.getEmail());
        }
        if (device == null) {
            device = mAppModel.getActiveOrDemoDevice();
        }
        // Without any device, the four device keys are absent. For the demo device, serial_number
        // and firmware_version are empty strings and demo_device is true.
        if (device != null) {
            args.put("device_id", device.getId());
            args.put("serial_number", device.getSerialNumber());
            args.put("firmware_version", device.getFirmwareVersion());
            args.put("demo_device", String.valueOf(device.isDemoDevice()));
        }
        return args;
    }
}
