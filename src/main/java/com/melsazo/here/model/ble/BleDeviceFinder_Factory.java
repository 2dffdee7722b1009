/*
 * Builds BleDeviceFinder for Dagger by pulling the app model, bus and BLE manager from their
 * providers.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.interfaces.IAppModel;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleDeviceFinder_Factory implements Factory<BleDeviceFinder> {
  private final Provider<IAppModel> appModelProvider;

  private final Provider<Bus> busProvider;

  private final Provider<BleManager> bleManagerProvider;

  public BleDeviceFinder_Factory(
      Provider<IAppModel> appModelProvider,
      Provider<Bus> busProvider,
      Provider<BleManager> bleManagerProvider) {
    // These asserts guard against null providers only when assertions are enabled.
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bleManagerProvider != null;
    this.bleManagerProvider = bleManagerProvider;
  }

  @Override
  public BleDeviceFinder get() {
    // No caching: each call builds a new finder. The constructor registers it with the BleManager,
    // so repeated calls add more delegates.
    return new BleDeviceFinder(appModelProvider.get(), busProvider.get(), bleManagerProvider.get());
  }

  /**
   * Static helper that wraps the three providers in a new factory.
   */
  public static Factory<BleDeviceFinder> create(
      Provider<IAppModel> appModelProvider,
      Provider<Bus> busProvider,
      Provider<BleManager> bleManagerProvider) {
    return new BleDeviceFinder_Factory(appModelProvider, busProvider, bleManagerProvider);
  }
}
