/*
 * Builds ToastStateManager instances: get calls the no-argument constructor, which already
 * injects, registers and syncs itself, and injectMembers then assigns the three injected fields
 * again from their providers.
 */
package com.melsazo.hereactivelistening.toasts;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ToastStateManager_Factory implements Factory<ToastStateManager> {
  private final MembersInjector<ToastStateManager> membersInjector;

  public ToastStateManager_Factory(MembersInjector<ToastStateManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public ToastStateManager get() {
    ToastStateManager instance = new ToastStateManager();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ToastStateManager> create(MembersInjector<ToastStateManager> membersInjector) {
    return new ToastStateManager_Factory(membersInjector);
  }
}
