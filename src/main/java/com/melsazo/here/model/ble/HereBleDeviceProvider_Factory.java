/*
 * Builds a HereBleDeviceProvider from four providers, fetching each dependency anew on every
 * get(). Each call runs the provider's constructor, which loads the persisted state and registers
 * the new instance with the BleManager and the bus. More than one call therefore yields several
 * registered providers.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IPersister;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HereBleDeviceProvider_Factory implements Factory<HereBleDeviceProvider> {
  private final Provider<IAppModel> appModelProvider;
  private final Provider<IPersister> persisterProvider;
  private final Provider<Bus> busProvider;
  private final Provider<BleManager> bleManagerProvider;

  public HereBleDeviceProvider_Factory(
      Provider<IAppModel> appModelProvider,
      Provider<IPersister> persisterProvider,
      Provider<Bus> busProvider,
      Provider<BleManager> bleManagerProvider) {
    // These null checks run only when Java assertions are enabled.
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert persisterProvider != null;
    this.persisterProvider = persisterProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bleManagerProvider != null;
    this.bleManagerProvider = bleManagerProvider;
  }

  @Override
  public HereBleDeviceProvider get() {
    return new HereBleDeviceProvider(
        appModelProvider.get(),
        persisterProvider.get(),
        busProvider.get(),
        bleManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor, returned as a Factory.
   */
  public static Factory<HereBleDeviceProvider> create(
      Provider<IAppModel> appModelProvider,
      Provider<IPersister> persisterProvider,
      Provider<Bus> busProvider,
      Provider<BleManager> bleManagerProvider) {
    return new HereBleDeviceProvider_Factory(
        appModelProvider, persisterProvider, busProvider, bleManagerProvider);
  }
}
