/*
 * Builds a ToastViewManager by passing the provided ToastStateManager and Bus to its constructor,
 * then running the members injector on the new instance. create is a static shortcut for the
 * constructor.
 */
package com.melsazo.hereactivelistening.toasts;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToastViewManager_Factory implements Factory<ToastViewManager> {
  private final MembersInjector<ToastViewManager> membersInjector;
  private final Provider<ToastStateManager> toastStateManagerProvider;
  private final Provider<Bus> busProvider;

  public ToastViewManager_Factory(
      MembersInjector<ToastViewManager> membersInjector,
      Provider<ToastStateManager> toastStateManagerProvider,
      Provider<Bus> busProvider) {
    // These checks run only with assertions enabled; otherwise a null provider is kept and fails
    // at the first get call.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert toastStateManagerProvider != null;
    this.toastStateManagerProvider = toastStateManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public ToastViewManager get() {
    // Each get call asks both providers again, so whether several view managers share one
    // ToastStateManager depends on how that provider is scoped.
    ToastViewManager instance =
        new ToastViewManager(toastStateManagerProvider.get(), busProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ToastViewManager> create(
      MembersInjector<ToastViewManager> membersInjector,
      Provider<ToastStateManager> toastStateManagerProvider,
      Provider<Bus> busProvider) {
    return new ToastViewManager_Factory(membersInjector, toastStateManagerProvider, busProvider);
  }
}
