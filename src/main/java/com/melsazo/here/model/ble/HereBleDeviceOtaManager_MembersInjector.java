/*
 * Sets the three injected fields of HereBleDeviceOtaManager (the app model, the BLE manager and
 * the device provider) from the providers held here. Each injectMembers call asks every provider
 * again, so whether managers share instances depends on how those providers are scoped.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.interfaces.IAppModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HereBleDeviceOtaManager_MembersInjector
    implements MembersInjector<HereBleDeviceOtaManager> {
  private final Provider<IAppModel> mAppModelProvider;
  private final Provider<BleManager> mBleManagerProvider;
  private final Provider<HereBleDeviceProvider> mHereBleDeviceProvider;

  public HereBleDeviceOtaManager_MembersInjector(
      Provider<IAppModel> mAppModelProvider,
      Provider<BleManager> mBleManagerProvider,
      Provider<HereBleDeviceProvider> mHereBleDeviceProvider) {
    // These null checks run only when Java assertions are enabled.
    assert mAppModelProvider != null;
    this.mAppModelProvider = mAppModelProvider;
    assert mBleManagerProvider != null;
    this.mBleManagerProvider = mBleManagerProvider;
    assert mHereBleDeviceProvider != null;
    this.mHereBleDeviceProvider = mHereBleDeviceProvider;
  }

  @Override
  public void injectMembers(HereBleDeviceOtaManager instance) {
    // A null target fails at once with a NullPointerException, before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAppModel = mAppModelProvider.get();
    instance.mBleManager = mBleManagerProvider.get();
    instance.mHereBleDeviceProvider = mHereBleDeviceProvider.get();
  }

  /**
   * Static entry point, equivalent to calling the constructor.
   */
  public static MembersInjector<HereBleDeviceOtaManager> create(
      Provider<IAppModel> mAppModelProvider,
      Provider<BleManager> mBleManagerProvider,
      Provider<HereBleDeviceProvider> mHereBleDeviceProvider) {
    return new HereBleDeviceOtaManager_MembersInjector(
        mAppModelProvider, mBleManagerProvider, mHereBleDeviceProvider);
  }
}
