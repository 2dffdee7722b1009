/*
 * Contract for the app-wide model. It loads configuration through IModelDataLoader and exposes
 * supported services, OTA services, effects, filters, filter categories and equalizer configs. It
 * keeps known devices, accepts IDeviceProvider registrations and connects to or disconnects from
 * devices by id. It also declares the events for active-device changes, known-device list changes
 * and connection timeouts, and inherits persist and loadPersisted from IPersistable.
 */
package com.melsazo.here.model.interfaces;

import com.melsazo.here.HostIdentifier;
import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.DeviceConfig;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.FilterCategoryImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.ServiceImpl;
import com.google.common.collect.ImmutableList;

import java.util.List;

public interface IAppModel extends IPersistable
{

    /**
     * Supplies the model's data, one category per method: device and app config, services, OTA
     * services, suppression filter groups, effects, filters, filter categories and equalizer
     * configs.
     */
    interface IModelDataLoader
    {
        DeviceConfig loadDeviceConfig();
        AppConfigImpl loadAppConfig();
        List<ServiceImpl> loadServices();
        List<ServiceImpl> loadOtaServices();

        List<BiquadFilterGroup> loadComponentSuppressions();

        List<EffectImpl> loadEffects();
        List<FilterImpl> loadFilters();
        List<FilterCategoryImpl> loadFilterCategories();
        List<EqualizerConfig> loadEqualizerConfig();
    }

    /**
     * Initializes the model. Should be called after object construction.
     */
    void initialize();
    /**
     * Takes the same device id string that connectToDevice and removeKnownDevice use.
     */
    boolean isDeviceConnecting(String deviceId);

    void registerDeviceProvider(IDeviceProvider deviceProvider);

    DeviceConfig getDeviceConfig();
    AppConfigImpl getAppConfig();
    ImmutableList<ServiceImpl> getSupportedServices();
    EqualizerConfig getDefaultEqualizerConfig();
    List<EqualizerConfig> getEqualizerConfigs();
    ImmutableList<EffectImpl> getEffects(); //Dev note: supported effects
    ImmutableList<FilterImpl> getFilters(); //Dev note: supported filters
    List<IDevice> getKnownDevices(); //Dev note: All devices ( CONNECTED, DISCONNECTED) learned thru the app life time
    void removeKnownDevice(String deviceId);

    List<FilterCategoryImpl> getFilterCategories();
    List<FilterCategoryImpl> getTopLevelFilterCategories();

    void disconnectActiveDevice();
    void connectToDevice(String deviceId);
    void clearKnownDevices();

    void onStart();
    void onStop();

    IDevice getActiveOrDemoDevice(); //Dev note: connected physical device or demo device ( for disconnected user)

    HostIdentifier getHostIdentifier();
    void setHostIdentifier(HostIdentifier hostIdentifier);

    ImmutableList<ServiceImpl> getSupportedOtaServices();

    class ActiveDeviceChangedEvent
    {
        public final IDevice mDevice;

        /**
         * mDevice is the device that became active, fixed at construction.
         */
        public ActiveDeviceChangedEvent(IDevice device)
        {
            mDevice = device;
        }
    }

    /**
     * Has no fields, so the updated list has to be read through getKnownDevices.
     */
    class KnownDevicesChanged {}

    class ConnectToDeviceTimeoutEvent
    {
        public final String mDeviceId;

        /**
         * Holds the id of the device whose connection attempt timed out.
         */
        public ConnectToDeviceTimeoutEvent(String deviceId)
        {
            mDeviceId = deviceId;
        }
    }
}
