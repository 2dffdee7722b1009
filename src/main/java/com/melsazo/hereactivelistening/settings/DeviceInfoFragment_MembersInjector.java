/*
 * Fills the fragment's injected members by running the base-fragment injector first and then
 * assigning deviceProvider from its provider; create builds the same injector statically.
 */
package com.melsazo.hereactivelistening.settings;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.hereactivelistening.infra.BaseFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceInfoFragment_MembersInjector implements MembersInjector<DeviceInfoFragment> {
  private final MembersInjector<BaseFragment> baseInjector;
  private final Provider<HereBleDeviceProvider> deviceProviderSource;
  public DeviceInfoFragment_MembersInjector(MembersInjector<BaseFragment> baseInjector,
      Provider<HereBleDeviceProvider> deviceProviderSource) {  
    // These checks run only when Java assertions are enabled.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert deviceProviderSource != null;
    this.deviceProviderSource = deviceProviderSource;
  }

  @Override
  public void injectMembers(DeviceInfoFragment instance) {
    // A null fragment fails fast with a NullPointerException before any injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // get() is called on every injection, so whether fragments share a provider instance depends
    // on the binding's scope.
    instance.deviceProvider = deviceProviderSource.get();
  }

  public static MembersInjector<DeviceInfoFragment> create(MembersInjector<BaseFragment> baseInjector,
      Provider<HereBleDeviceProvider> deviceProviderSource) {  
      return new DeviceInfoFragment_MembersInjector(baseInjector, deviceProviderSource);
  }
}
