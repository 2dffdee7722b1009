/*
 * Builds a UserManagerImpl for Dagger: each get call takes a Bus from the provider and constructs
 * a new manager, whose constructor at once wraps any Parse user already signed in.
 */
package com.melsazo.here.model.impl;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserManagerImpl_Factory implements Factory<UserManagerImpl> {
  private final Provider<Bus> busProvider;
  public UserManagerImpl_Factory(Provider<Bus> busProvider) {
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public UserManagerImpl get() {
    return new UserManagerImpl(busProvider.get());
  }

  public static Factory<UserManagerImpl> create(Provider<Bus> busProvider) {
    return new UserManagerImpl_Factory(busProvider);
  }

}
