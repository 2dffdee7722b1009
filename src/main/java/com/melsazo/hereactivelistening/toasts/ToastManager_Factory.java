package com.melsazo.hereactivelistening.toasts;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new ToastManager on every get(), fetching both dependencies from their providers each
 * time.
 */
public final class ToastManager_Factory implements Factory<ToastManager> {
  private final Provider<ToastStateManager> toastManagerProvider;

  private final Provider<Bus> busProvider;

  public ToastManager_Factory(
      Provider<ToastStateManager> toastManagerProvider, Provider<Bus> busProvider) {
    // These asserts only run when assertions are enabled. Otherwise a null provider fails later,
    // in get().
    assert toastManagerProvider != null;
    this.toastManagerProvider = toastManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public ToastManager get() {
    return new ToastManager(toastManagerProvider.get(), busProvider.get());
  }

  public static Factory<ToastManager> create(
      Provider<ToastStateManager> toastManagerProvider, Provider<Bus> busProvider) {
    return new ToastManager_Factory(toastManagerProvider, busProvider);
  }
}
