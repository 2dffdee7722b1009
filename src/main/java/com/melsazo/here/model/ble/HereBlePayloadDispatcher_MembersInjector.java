/*
 * Dagger member injector for the dispatcher: create wraps an IAppModel provider, and injectMembers
 * sets the instance's mAppModel from that provider and rejects a null instance.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.model.interfaces.IAppModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HereBlePayloadDispatcher_MembersInjector implements MembersInjector<HereBlePayloadDispatcher> {
  private final Provider<IAppModel> mAppModelProvider;

  public HereBlePayloadDispatcher_MembersInjector(Provider<IAppModel> mAppModelProvider) {
    assert mAppModelProvider != null;
    this.mAppModelProvider = mAppModelProvider;
  }

  @Override
  public void injectMembers(HereBlePayloadDispatcher instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each injection; whether each dispatcher then shares one model depends on the
    // provider's scope.
    instance.mAppModel = mAppModelProvider.get();
  }

  public static MembersInjector<HereBlePayloadDispatcher> create(Provider<IAppModel> mAppModelProvider) {
    return new HereBlePayloadDispatcher_MembersInjector(mAppModelProvider);
  }
}
