/*
 * Factory behind provideBluetoothAdapter. Each get() first pulls a BluetoothManager from its
 * provider and passes it to the module. It throws NullPointerException if the adapter comes back
 * null, because the provider is not marked @Nullable.
 */
package com.melsazo.hereactivelistening.app.modules;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link AndroidServiceModule#provideBluetoothAdapter} instances.
 *
 */
public final class AndroidServiceModule_ProvideBluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  private final AndroidServiceModule module;
  /**
   * Queried on every get(), so any sharing of the manager is decided by this provider, not by this
   * factory.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public AndroidServiceModule_ProvideBluetoothAdapterFactory(
      AndroidServiceModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
    assert module != null;
    this.module = module;
    assert bluetoothManagerProvider != null;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public BluetoothAdapter get() {
    BluetoothAdapter result =
        module.provideBluetoothAdapter(bluetoothManagerProvider.get());
    // On a device with no Bluetooth adapter, getAdapter yields null, and that case ends here as an
    // exception rather than a null injection.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<BluetoothAdapter> create(
      AndroidServiceModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
    return new AndroidServiceModule_ProvideBluetoothAdapterFactory(module, bluetoothManagerProvider);
  }
}
