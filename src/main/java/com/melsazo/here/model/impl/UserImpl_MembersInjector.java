/*
 * Fills the injected field of UserImpl: injectMembers sets mBus from the Bus provider on each
 * call, so the provider decides whether instances share one bus.
 */
package com.melsazo.here.model.impl;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserImpl_MembersInjector implements MembersInjector<UserImpl> {
  private final Provider<Bus> busProvider;
  public UserImpl_MembersInjector(Provider<Bus> busProvider) {
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(UserImpl instance) {
    // A null instance is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = busProvider.get();
  }

  public static MembersInjector<UserImpl> create(Provider<Bus> busProvider) {
      return new UserImpl_MembersInjector(busProvider);
  }
}
