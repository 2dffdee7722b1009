/*
 * Builds a new BleManager on each get call from the context and bus that its two providers supply;
 * create is a static shorthand for the constructor.
 */
package com.melsazo.here.model.ble;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleManager_Factory implements Factory<BleManager> {
  private final Provider<Context> ctxProvider;

  private final Provider<Bus> busProvider;

  public BleManager_Factory(Provider<Context> ctxProvider, Provider<Bus> busProvider) {
    assert ctxProvider != null;
    this.ctxProvider = ctxProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public BleManager get() {
    // Nothing is cached here, so every call constructs a BleManager that registers its own
    // receivers and bus subscription.
    return new BleManager(ctxProvider.get(), busProvider.get());
  }

  public static Factory<BleManager> create(Provider<Context> ctxProvider, Provider<Bus> busProvider) {
    return new BleManager_Factory(ctxProvider, busProvider);
  }
}
