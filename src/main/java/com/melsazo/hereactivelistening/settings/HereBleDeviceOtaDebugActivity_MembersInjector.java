/*
 * Dagger injector for the OTA debug activity. It first fills the BaseActivity fields through the
 * supertype injector, then sets deviceProvider from its provider. create is the factory entry
 * point. The constructor's null checks are Java asserts, so they run only when assertions are
 * enabled.
 */
package com.melsazo.hereactivelistening.settings;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.hereactivelistening.infra.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HereBleDeviceOtaDebugActivity_MembersInjector
    implements MembersInjector<HereBleDeviceOtaDebugActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<HereBleDeviceProvider> deviceProviderProvider;

  public HereBleDeviceOtaDebugActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<HereBleDeviceProvider> deviceProviderProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert deviceProviderProvider != null;
    this.deviceProviderProvider = deviceProviderProvider;
  }

  @Override
  public void injectMembers(HereBleDeviceOtaDebugActivity instance) {
    // A null target is rejected before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members go first, so base-class fields are set before this class's own field.
    supertypeInjector.injectMembers(instance);
    // get() runs on every injection; whether activities share one HereBleDeviceProvider depends on
    // that provider's scope.
    instance.deviceProvider = deviceProviderProvider.get();
  }

  public static MembersInjector<HereBleDeviceOtaDebugActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<HereBleDeviceProvider> deviceProviderProvider) {
    return new HereBleDeviceOtaDebugActivity_MembersInjector(
        supertypeInjector, deviceProviderProvider);
  }
}
