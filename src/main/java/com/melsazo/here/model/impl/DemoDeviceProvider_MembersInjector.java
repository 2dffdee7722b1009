/*
 * Sets the bus field of an existing DemoDeviceProvider from a Provider, and create just wraps that
 * provider. Each injectMembers call asks the provider again, so the provider's scoping decides
 * whether instances share one bus.
 */
package com.melsazo.here.model.impl;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DemoDeviceProvider_MembersInjector implements MembersInjector<DemoDeviceProvider> {
  private final Provider<Bus> mBusProvider;

  public DemoDeviceProvider_MembersInjector(Provider<Bus> mBusProvider) {  
    // The assert only runs when assertions are enabled; otherwise a null provider fails at the
    // first injection.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
  }

  @Override
  public void injectMembers(DemoDeviceProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
  }

  public static MembersInjector<DemoDeviceProvider> create(Provider<Bus> mBusProvider) {  
    return new DemoDeviceProvider_MembersInjector(mBusProvider);
  }
}
