package com.melsazo.here.model.impl;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.here.model.interfaces.IDeviceProvider;
import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Provides the demo device, which is always known and is detected as soon as scanning starts.
 */
public class DemoDeviceProvider implements IDeviceProvider {

    @Inject
    Bus mBus;

    public DemoDeviceProvider() {
        ContextProvider.getModelComponent().inject(this);
    }

    @Override
    public List<IDevice> getKnownDevices() {
        return Collections.<IDevice>singletonList(DemoDevice.sDefaultDemoDevice);
    }

    /**
     * The demo device cannot be forgotten.
     */
    @Override
    public void removeKnownDevice(String deviceId) {
    }

    @Override
    public void clearKnownDevices() {
    }

    @Override
    public void onStart() {
        BaseDevice.postInMainThread(mBus, new KnownDeviceDetectedEvent(this, DemoDevice.sDefaultDemoDevice));
    }

    @Override
    public void onStop() {
    }
}
