/*
 * Factory behind provideBluetoothManager. Each get() resolves a Context from its provider and has
 * the module look up the Bluetooth system service. It throws NullPointerException if that lookup
 * yields null.
 */
package com.melsazo.hereactivelistening.app.modules;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link AndroidServiceModule#provideBluetoothManager} instances.
 *
 */
public final class AndroidServiceModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final AndroidServiceModule module;
  /**
   * The Context source, resolved again on each get().
   */
  private final Provider<Context> contextProvider;

  public AndroidServiceModule_ProvideBluetoothManagerFactory(
      AndroidServiceModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public BluetoothManager get() {
    BluetoothManager result = module.provideBluetoothManager(contextProvider.get());
    // getSystemService returns null when the service is unavailable, and that case becomes this
    // exception.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<BluetoothManager> create(
      AndroidServiceModule module, Provider<Context> contextProvider) {
    return new AndroidServiceModule_ProvideBluetoothManagerFactory(module, contextProvider);
  }
}
