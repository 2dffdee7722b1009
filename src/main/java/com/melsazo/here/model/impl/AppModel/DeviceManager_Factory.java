/*
 * Builds a DeviceManager for Dagger, taking a Bus from the injected provider on each get call, so
 * every call returns a new instance.
 */
package com.melsazo.here.model.impl.AppModel;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceManager_Factory implements Factory<DeviceManager> {
  private final Provider<Bus> busProvider;

  public DeviceManager_Factory(Provider<Bus> busProvider) {  
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public DeviceManager get() {  
    return new DeviceManager(busProvider.get());
  }

  public static Factory<DeviceManager> create(Provider<Bus> busProvider) {  
    return new DeviceManager_Factory(busProvider);
  }
}
