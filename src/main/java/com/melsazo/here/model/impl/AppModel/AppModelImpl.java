/*
 * Serves as the application model: static catalogs (app and device config, filters, effects,
 * filter categories, services, equalizer configs, component suppressions) come from the injected
 * loader, while every device action is forwarded to the DeviceManager. The constructor only stores
 * dependencies, so initialize() must run first. It registers this object and the DeviceManager on
 * the Otto bus, loads the catalogs, inflates filters and restores persisted device state. Until
 * then the list fields are null, and the list getters, which hand out ImmutableList copies, fail
 * on them.
 */
package com.melsazo.here.model.impl.AppModel;

import com.melsazo.here.HostIdentifier;
import com.melsazo.here.Log;
import com.melsazo.here.model.impl.AppConfigImpl;
import com.melsazo.here.model.impl.BiquadFilterGroup;
import com.melsazo.here.model.impl.DeviceConfig;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EqualizerConfig;
import com.melsazo.here.model.impl.FilterCategoryImpl;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.ServiceImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IDeviceProvider;
import com.google.common.collect.ImmutableList;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class AppModelImpl implements IAppModel {
    private static String TAG = AppModelImpl.class.getSimpleName();

    private AppConfigImpl mAppConfig;
    protected List<FilterImpl> mFilters;
    protected List<EffectImpl> mEffects;
    protected List<FilterCategoryImpl> mFilterCategories;
    protected List<ServiceImpl> mSupportedServices;
    protected List<ServiceImpl> mSupportedOtaServices;
    protected List<EqualizerConfig> mEqualizerConfigs;
    /**
     * Equalizer config chosen by setEqualizerConfigs and handed to every filter during inflation;
     * it stays null when no config is flagged default.
     */
    protected EqualizerConfig mSelectedEqConfig;
    protected List<BiquadFilterGroup> mComponentSuppressions;
    private DeviceConfig mDeviceConfig;
    private final DeviceManager mDeviceManager;
    private final Bus mBus;
    private HostIdentifier mHostIdentifier;
    protected final IModelDataLoader mModelDataLoader;


    /**
     * Only stores the collaborators; nothing is loaded or registered until initialize() runs.
     */
    @Inject
    protected AppModelImpl(final IModelDataLoader modelLoader, final DeviceManager deviceManager, final Bus bus) {

        mDeviceManager = deviceManager;
        mBus = bus;
        mModelDataLoader = modelLoader;
    }

    @Override
    public void initialize() {
        // Both this object and the DeviceManager are registered so the bus can deliver events to
        // their subscriber methods.
        mBus.register(this);
        mBus.register(mDeviceManager);
        loadStaticModelData();
        loadPersisted();
    }

    /**
     * Filters are inflated last because inflation reads the effects, suppressions and selected
     * equalizer config set by the earlier calls; run before them, inflateFilters would see null
     * fields and do nothing.
     */
    private void loadStaticModelData() {
        setAppConfig(mModelDataLoader.loadAppConfig());
        setFilters(mModelDataLoader.loadFilters());
        setEffects(mModelDataLoader.loadEffects());
        setFilterCategories(mModelDataLoader.loadFilterCategories());
        setSupportedServices(mModelDataLoader.loadServices());
        setSupportedOtaServices(mModelDataLoader.loadOtaServices());
        setDeviceConfig(mModelDataLoader.loadDeviceConfig());
        setEqualizerConfigs(mModelDataLoader.loadEqualizerConfig());
        setComponentSuppressions(mModelDataLoader.loadComponentSuppressions());
        inflateFilters();
    }

    private void inflateFilters() {
        // Inflation is skipped entirely if filters, suppressions or a selected equalizer config
        // are missing, for example when no equalizer config is flagged default; mEffects is passed
        // on without a null check.
        if (mFilters != null && mComponentSuppressions != null && mSelectedEqConfig != null) {
            for (FilterImpl filter : mFilters) {
                filter.inflate(mEffects, mComponentSuppressions, mSelectedEqConfig);
            }
        }
    }

    @Override
    public void onStart() {
        mDeviceManager.onStart();
    }

    @Override
    public void onStop() {
        mDeviceManager.onStop();
    }

    @Override
    public boolean isDeviceConnecting(final String id) {
        return mDeviceManager.isDeviceConnecting(id);
    }

    protected void setAppConfig(final AppConfigImpl appConfig) {
        mAppConfig = appConfig;
    }

    protected void setFilters(final List<FilterImpl> filters) {
        mFilters = filters;
    }

    protected void setEffects(final List<EffectImpl> effects) {
        mEffects = effects;
    }

    protected void setSupportedServices(final List<ServiceImpl> services) {
        mSupportedServices = services;
    }

    protected void setSupportedOtaServices(final List<ServiceImpl> services) {
        mSupportedOtaServices = services;
    }

    protected void setEqualizerConfigs(final List<EqualizerConfig> configs) {
        mEqualizerConfigs = configs;
        // The loop keeps the last config flagged default: for [A default, B, C default] the
        // selection is C. A null list throws here, and when none is flagged default the previous
        // selection (null at first) remains.
        for (final EqualizerConfig eqConfig : mEqualizerConfigs) {
            if (eqConfig.isDefault()) {
                mSelectedEqConfig = eqConfig;
            }
        }
    }

    protected void setComponentSuppressions(final List<BiquadFilterGroup> suppressions) {
        mComponentSuppressions = suppressions;
    }

    public void setFilterCategories(final List<FilterCategoryImpl> categories) {
        mFilterCategories = categories;
    }

    @Override
    public void connectToDevice(final String deviceId) {
        mDeviceManager.connectToSpecificDevice(deviceId);
    }

    @Override
    public void disconnectActiveDevice() {
        mDeviceManager.disconnectActiveDevice();
    }

    @Override
    public void clearKnownDevices() {
        Log.i(TAG, "Clearing known devices");
        mDeviceManager.clearKnownDevices();
    }

    @Override
    public void removeKnownDevice(final String deviceId) {
        mDeviceManager.removeKnownDevice(deviceId);
    }

    @Override
    public AppConfigImpl getAppConfig() {
        return mAppConfig;
    }

    @Override
    public List<IDevice> getKnownDevices() {
        return mDeviceManager.getKnownDevices();
    }

    @Override
    public DeviceConfig getDeviceConfig() {
        return mDeviceConfig;
    }

    protected void setDeviceConfig(final DeviceConfig config) {
        mDeviceConfig = config;
    }

    @Override
    public IDevice getActiveOrDemoDevice() {
        return mDeviceManager.getUsableOrDemoDevice();
    }

    @Override
    public ImmutableList<ServiceImpl> getSupportedServices() {
        // copyOf takes a snapshot, so callers cannot change the model's list, and it throws
        // NullPointerException if the list was never loaded.
        return ImmutableList.copyOf(mSupportedServices);
    }

    @Override
    public ImmutableList<ServiceImpl> getSupportedOtaServices() {
        return ImmutableList.copyOf(mSupportedOtaServices);
    }

    @Override
    public ImmutableList<EffectImpl> getEffects() {
        return ImmutableList.copyOf(mEffects);
    }

    @Override
    public ImmutableList<FilterImpl> getFilters() {
        return ImmutableList.copyOf(mFilters);
    }

    @Override
    public ImmutableList<FilterCategoryImpl> getFilterCategories() {
        return ImmutableList.copyOf(mFilterCategories);
    }

    @Override
    public ImmutableList<FilterCategoryImpl> getTopLevelFilterCategories() {
        // Keeps only categories whose parent id is null, in their original order: for a (no
        // parent), b (parent a), c (no parent) the result is a, c.
        List<FilterCategoryImpl> topLevelFilterCategories = new ArrayList<>();
        Iterator<FilterCategoryImpl> filterCategoryIterator = getFilterCategories().iterator();
        while (filterCategoryIterator.hasNext()) {
            FilterCategoryImpl category = filterCategoryIterator.next();
            if (category.getParentId() == null) {
                topLevelFilterCategories.add(category);
            }
        }
        return ImmutableList.copyOf(topLevelFilterCategories);
    }

    @Override
    public List<EqualizerConfig> getEqualizerConfigs() {
        // Unlike the other list getters this returns the live list, so changes made by callers
        // reach the model and the list used for selection.
        return mEqualizerConfigs;
    }

    @Override
    public EqualizerConfig getDefaultEqualizerConfig() {
        // Returns the first config flagged default, whereas setEqualizerConfigs keeps the last
        // one, so the two differ when several configs are flagged.
        Iterator<EqualizerConfig> iterator = mEqualizerConfigs.iterator();
        while (iterator.hasNext()) {
            EqualizerConfig config = iterator.next();
            if (config.isDefault())
                return config;
        }
        // The new Exception only supplies a stack trace to the log; with an empty list, get(0)
        // throws IndexOutOfBoundsException.
        Log.e(TAG, "Did not find a default eq config .. returning first one available", new Exception());
        return mEqualizerConfigs.get(0);
    }

    @Override
    public void persist() {
        mDeviceManager.persist();
    }

    @Override
    public void loadPersisted() {
        // Also called by initialize(), after the static catalogs are loaded.
        mDeviceManager.loadPersisted();
    }

    @Override
    public void registerDeviceProvider(final IDeviceProvider deviceProvider) {
        mDeviceManager.registerDeviceProvider(deviceProvider);
    }

    @Override
    public void setHostIdentifier(final HostIdentifier hostIdentifier) {
        // Stored only to be returned by getHostIdentifier; it is null until this is called.
        mHostIdentifier = hostIdentifier;
    }

    @Override
    public HostIdentifier getHostIdentifier() {
        return mHostIdentifier;
    }

}
