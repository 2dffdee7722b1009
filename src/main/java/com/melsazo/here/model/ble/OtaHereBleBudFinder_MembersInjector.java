/*
 * Sets the BleManager and IAppModel fields of an OtaHereBleBudFinder from two providers. Each
 * injectMembers call asks both providers again, so whether instances are shared depends on how the
 * providers are scoped.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.interfaces.IAppModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OtaHereBleBudFinder_MembersInjector implements MembersInjector<OtaHereBleBudFinder> {
  private final Provider<BleManager> mBleManagerProvider;
  private final Provider<IAppModel> mAppModelProvider;

  public OtaHereBleBudFinder_MembersInjector(
      Provider<BleManager> mBleManagerProvider, Provider<IAppModel> mAppModelProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider fails later,
    // inside injectMembers.
    assert mBleManagerProvider != null;
    this.mBleManagerProvider = mBleManagerProvider;
    assert mAppModelProvider != null;
    this.mAppModelProvider = mAppModelProvider;
  }

  @Override
  public void injectMembers(OtaHereBleBudFinder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBleManager = mBleManagerProvider.get();
    instance.mAppModel = mAppModelProvider.get();
  }

  public static MembersInjector<OtaHereBleBudFinder> create(
      Provider<BleManager> mBleManagerProvider, Provider<IAppModel> mAppModelProvider) {
    return new OtaHereBleBudFinder_MembersInjector(mBleManagerProvider, mAppModelProvider);
  }
}
