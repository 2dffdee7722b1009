/*
 * Supplies a BleDeviceFinder by resolving the app model and the bus from their providers and
 * calling the module's provideBlePairFinder. It fails with a NullPointerException if that method
 * returns null.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.interfaces.IAppModel;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleModule_ProvideBlePairFinderFactory implements Factory<BleDeviceFinder> {
  private final BleModule module;

  private final Provider<IAppModel> modelProvider;

  private final Provider<Bus> busProvider;

  /**
   * The asserts run only when assertions are enabled; with them off, a null provider fails later,
   * at get.
   */
  public BleModule_ProvideBlePairFinderFactory(BleModule module,
                                               Provider<IAppModel> modelProvider,
                                               Provider<Bus> busProvider) {
    assert module != null;
    this.module = module;
    assert modelProvider != null;
    this.modelProvider = modelProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public BleDeviceFinder get() {
    // Both providers are resolved on every call, and the module method builds a fresh BleManager
    // each time it runs.
    BleDeviceFinder provided =
        module.provideBlePairFinder(modelProvider.get(), busProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BleDeviceFinder> create(
      BleModule module,
      Provider<IAppModel> modelProvider,
      Provider<Bus> busProvider) {
    return new BleModule_ProvideBlePairFinderFactory(module, modelProvider, busProvider);
  }
}
