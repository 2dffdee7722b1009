/*
 * Fills a HereBleDevice's injected fields: the BaseDevice injector runs first, then mBus is taken
 * from the Bus provider. Instances come from create; the constructor's null checks are asserts, so
 * they only run when assertions are enabled.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.impl.BaseDevice;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HereBleDevice_MembersInjector implements MembersInjector<HereBleDevice> {
  private final MembersInjector<BaseDevice> supertypeInjector;
  private final Provider<Bus> mBusProvider;

  public HereBleDevice_MembersInjector(MembersInjector<BaseDevice> supertypeInjector, Provider<Bus> mBusProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
  }

  @Override
  public void injectMembers(HereBleDevice instance) {
    // A null instance fails fast with an exception before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are injected before the subclass's own mBus.
    supertypeInjector.injectMembers(instance);
    instance.mBus = mBusProvider.get();
  }

  public static MembersInjector<HereBleDevice> create(MembersInjector<BaseDevice> supertypeInjector, Provider<Bus> mBusProvider) {
    return new HereBleDevice_MembersInjector(supertypeInjector, mBusProvider);
  }
}
