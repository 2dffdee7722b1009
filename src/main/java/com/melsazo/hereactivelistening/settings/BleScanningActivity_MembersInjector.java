/*
 * Fills the activity's injected members: the base-class injector runs first, then deviceProvider
 * is assigned from the provider. create builds the same injector as the constructor.
 */
package com.melsazo.hereactivelistening.settings;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.hereactivelistening.infra.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BleScanningActivity_MembersInjector implements MembersInjector<BleScanningActivity> {
  private final MembersInjector<BaseActivity> baseInjector;
  private final Provider<HereBleDeviceProvider> deviceProviderSource;
  public BleScanningActivity_MembersInjector(MembersInjector<BaseActivity> baseInjector,
      Provider<HereBleDeviceProvider> deviceProviderSource) {  
    // These asserts check only when Java assertions are enabled; otherwise a null argument is
    // stored as is.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert deviceProviderSource != null;
    this.deviceProviderSource = deviceProviderSource;
  }

  @Override
  public void injectMembers(BleScanningActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // get() is called on each injection, so the binding's scope decides whether activities share
    // one provider instance.
    instance.deviceProvider = deviceProviderSource.get();
  }

  public static MembersInjector<BleScanningActivity> create(MembersInjector<BaseActivity> baseInjector,
      Provider<HereBleDeviceProvider> deviceProviderSource) {  
      return new BleScanningActivity_MembersInjector(baseInjector, deviceProviderSource);
  }
}
