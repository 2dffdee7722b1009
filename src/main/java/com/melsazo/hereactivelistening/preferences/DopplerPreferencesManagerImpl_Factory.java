/*
 * A Dagger factory that builds a new DopplerPreferencesManagerImpl from the context provider on
 * every get call.
 */
package com.melsazo.hereactivelistening.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DopplerPreferencesManagerImpl_Factory implements Factory<DopplerPreferencesManagerImpl> {
  private final Provider<Context> contextProvider;

  public DopplerPreferencesManagerImpl_Factory(Provider<Context> contextProvider) {  
    // The assert checks only when assertions are enabled; otherwise a null provider fails later,
    // in get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DopplerPreferencesManagerImpl get()  {
    // Nothing is cached here; sharing one instance is up to whatever scopes this binding.
    return new DopplerPreferencesManagerImpl(contextProvider.get());
  }

  public static Factory<DopplerPreferencesManagerImpl> create(Provider<Context> contextProvider) {
    return new DopplerPreferencesManagerImpl_Factory(contextProvider);
  }
}
