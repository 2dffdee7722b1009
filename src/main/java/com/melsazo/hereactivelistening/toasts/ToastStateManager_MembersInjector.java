/*
 * Assigns a ToastStateManager's bus, BLE provider and app model fields from three providers,
 * calling each provider's get once per injectMembers call. The values are only stored on the
 * instance, without any registration or sync.
 */
package com.melsazo.hereactivelistening.toasts;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ToastStateManager_MembersInjector implements MembersInjector<ToastStateManager> {
  private final Provider<Bus> mBusProvider;
  private final Provider<HereBleDeviceProvider> mBleProviderProvider;
  private final Provider<IAppModel> mAppModelProvider;

  public ToastStateManager_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<HereBleDeviceProvider> mBleProviderProvider,
      Provider<IAppModel> mAppModelProvider) {
    // Java assert checks run only when assertions are enabled, so otherwise a null provider is
    // stored and fails later at get.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mBleProviderProvider != null;
    this.mBleProviderProvider = mBleProviderProvider;
    assert mAppModelProvider != null;
    this.mAppModelProvider = mAppModelProvider;
  }

  @Override
  public void injectMembers(ToastStateManager instance) {
    // A null target fails at once with a descriptive message before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
    instance.mBleProvider = mBleProviderProvider.get();
    instance.mAppModel = mAppModelProvider.get();
  }

  /**
   * Static entry point with the same effect as calling the constructor directly.
   */
  public static MembersInjector<ToastStateManager> create(
      Provider<Bus> mBusProvider,
      Provider<HereBleDeviceProvider> mBleProviderProvider,
      Provider<IAppModel> mAppModelProvider) {
    return new ToastStateManager_MembersInjector(
        mBusProvider, mBleProviderProvider, mAppModelProvider);
  }
}
