/*
 * Fills App's injected fields: injectMembers rejects a null target, runs the Application injector
 * first, then assigns bus and bleDeviceProvider from their providers. Each injectMembers call asks
 * both providers again, so whether App gets shared instances depends on the providers passed to
 * create.
 */
package com.melsazo.hereactivelistening.app;

import android.app.Application;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final MembersInjector<Application> applicationInjector;
  private final Provider<Bus> busProvider;
  private final Provider<HereBleDeviceProvider> bleDeviceProviderSource;

  public App_MembersInjector(
      MembersInjector<Application> applicationInjector,
      Provider<Bus> busProvider,
      Provider<HereBleDeviceProvider> bleDeviceProviderSource) {
    // Checked only when Java assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException inside injectMembers.
    assert applicationInjector != null;
    this.applicationInjector = applicationInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bleDeviceProviderSource != null;
    this.bleDeviceProviderSource = bleDeviceProviderSource;
  }

  @Override
  public void injectMembers(App instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    applicationInjector.injectMembers(instance);
    // Direct field writes, so App's injected fields must stay non-private and in this package.
    instance.bus = busProvider.get();
    instance.bleDeviceProvider = bleDeviceProviderSource.get();
  }

  public static MembersInjector<App> create(
      MembersInjector<Application> applicationInjector,
      Provider<Bus> busProvider,
      Provider<HereBleDeviceProvider> bleDeviceProviderSource) {
    return new App_MembersInjector(applicationInjector, busProvider, bleDeviceProviderSource);
  }
}
