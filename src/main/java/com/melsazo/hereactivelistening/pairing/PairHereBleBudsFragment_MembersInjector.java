/*
 * Fills the pairing fragment's injected fields. injectMembers first lets the base-class injector
 * fill BaseFragment's members, then asks each provider for a value and assigns it to the device
 * provider and app model fields. The constructor asserts that every dependency is non-null, a
 * check that runs only when assertions are enabled. create is a static factory for the same
 * constructor.
 */
package com.melsazo.hereactivelistening.pairing;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.infra.BaseFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PairHereBleBudsFragment_MembersInjector implements MembersInjector<PairHereBleBudsFragment> {
  private final MembersInjector<BaseFragment> baseMembersInjector;
  private final Provider<HereBleDeviceProvider> deviceProviderSource;
  private final Provider<IAppModel> appModelSource;

  public PairHereBleBudsFragment_MembersInjector(
      MembersInjector<BaseFragment> baseMembersInjector, 
      Provider<HereBleDeviceProvider> deviceProviderSource, 
      Provider<IAppModel> appModelSource) {
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert deviceProviderSource != null;
    this.deviceProviderSource = deviceProviderSource;
    assert appModelSource != null;
    this.appModelSource = appModelSource;
  }

  @Override
  public void injectMembers(PairHereBleBudsFragment instance) {
    // A null target is rejected with an explicit NullPointerException before any injector or
    // provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are filled before this class's own two fields.
    baseMembersInjector.injectMembers(instance);
    instance.deviceProvider = deviceProviderSource.get();
    instance.appModel = appModelSource.get();
  }

  public static MembersInjector<PairHereBleBudsFragment> create(
      MembersInjector<BaseFragment> baseMembersInjector, 
      Provider<HereBleDeviceProvider> deviceProviderSource, 
      Provider<IAppModel> appModelSource) {  return new PairHereBleBudsFragment_MembersInjector(baseMembersInjector, deviceProviderSource, appModelSource);
  }
}
