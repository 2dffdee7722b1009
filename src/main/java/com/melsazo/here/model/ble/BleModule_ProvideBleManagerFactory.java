/*
 * Supplies a BleManager by passing the bus from its provider to the module's provideBleManager,
 * and rejects a null result with a NullPointerException.
 */
package com.melsazo.here.model.ble;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleModule_ProvideBleManagerFactory implements Factory<BleManager> {
  private final BleModule module;

  private final Provider<Bus> busProvider;

  public BleModule_ProvideBleManagerFactory(BleModule module, Provider<Bus> busProvider) {
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public BleManager get() {
    BleManager provided = module.provideBleManager(busProvider.get());
    // The provides method is not marked nullable, so a null is treated as an error instead of
    // being handed to the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BleManager> create(BleModule module, Provider<Bus> busProvider) {
    return new BleModule_ProvideBleManagerFactory(module, busProvider);
  }
}
