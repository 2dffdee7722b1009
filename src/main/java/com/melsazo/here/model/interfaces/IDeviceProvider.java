/*
 * Source of known devices with start and stop hooks; KnownDeviceDetectedEvent pairs a detected
 * device with the provider that reported it.
 */
package com.melsazo.here.model.interfaces;

import java.util.List;

public interface IDeviceProvider
{
    List<IDevice> getKnownDevices();
    void removeKnownDevice(String deviceId);
    void clearKnownDevices();
    void onStart();
    void onStop();

    class KnownDeviceDetectedEvent
    {
        public final IDeviceProvider mDeviceProvider;
        public final IDevice mDevice;

        public KnownDeviceDetectedEvent(IDeviceProvider deviceProvider, IDevice device)
        {
            mDeviceProvider = deviceProvider;
            mDevice = device;
        }
    }
}
