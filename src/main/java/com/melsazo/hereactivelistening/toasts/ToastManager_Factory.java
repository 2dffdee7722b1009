/*
 * Builds ToastManager instances for dependency injection. create wraps the two providers, and each
 * get call asks both providers for a value and constructs a new ToastManager, so any sharing
 * depends on the providers' own scoping.
 */
package com.melsazo.hereactivelistening.toasts;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToastManager_Factory implements Factory<ToastManager> {
  private final Provider<ToastStateManager> toastStateManagerProvider;

  private final Provider<Bus> busProvider;

  public ToastManager_Factory(
      Provider<ToastStateManager> toastStateManagerProvider, Provider<Bus> busProvider) {
    // These null checks run only when assertions are enabled.
    assert toastStateManagerProvider != null;
    this.toastStateManagerProvider = toastStateManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public ToastManager get() {
    return new ToastManager(toastStateManagerProvider.get(), busProvider.get());
  }

  public static Factory<ToastManager> create(
      Provider<ToastStateManager> toastStateManagerProvider, Provider<Bus> busProvider) {
    return new ToastManager_Factory(toastStateManagerProvider, busProvider);
  }
}
