/*
 * Supplies a HereBleDeviceProvider by resolving the app model, the persister, the bus and a
 * BleManager from their providers and passing them to the module's provideHereBleDeviceProvider. A
 * null result raises a NullPointerException instead of being returned. The BleManager arrives
 * through its own provider, so this object shares whatever instance that provider yields.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IPersister;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleModule_ProvideHereBleDeviceProviderFactory implements Factory<HereBleDeviceProvider> {
  private final BleModule module;

  private final Provider<IAppModel> modelProvider;

  private final Provider<IPersister> persisterProvider;

  private final Provider<Bus> busProvider;

  private final Provider<BleManager> bleManagerProvider;

  /**
   * The asserts check the providers only when assertions are enabled; with them off, a null
   * provider shows up as a NullPointerException on the first get.
   */
  public BleModule_ProvideHereBleDeviceProviderFactory(BleModule module,
                                                       Provider<IAppModel> modelProvider,
                                                       Provider<IPersister> persisterProvider,
                                                       Provider<Bus> busProvider,
                                                       Provider<BleManager> bleManagerProvider) {
    assert module != null;
    this.module = module;
    assert modelProvider != null;
    this.modelProvider = modelProvider;
    assert persisterProvider != null;
    this.persisterProvider = persisterProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert bleManagerProvider != null;
    this.bleManagerProvider = bleManagerProvider;
  }

  @Override
  public HereBleDeviceProvider get() {
    // All four providers are resolved in argument order on every call, so any get may build
    // dependencies that do not exist yet.
    HereBleDeviceProvider provided = module.provideHereBleDeviceProvider(
        modelProvider.get(),
        persisterProvider.get(),
        busProvider.get(),
        bleManagerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<HereBleDeviceProvider> create(
      BleModule module,
      Provider<IAppModel> modelProvider,
      Provider<IPersister> persisterProvider,
      Provider<Bus> busProvider,
      Provider<BleManager> bleManagerProvider) {
    return new BleModule_ProvideHereBleDeviceProviderFactory(
        module,
        modelProvider,
        persisterProvider,
        busProvider,
        bleManagerProvider);
  }
}
