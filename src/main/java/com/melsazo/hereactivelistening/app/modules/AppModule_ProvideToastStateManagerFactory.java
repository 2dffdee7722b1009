/*
 * Factory behind provideToastStateManager. Each get() makes the module build a new
 * ToastStateManager and checks it for null, so one instance per component relies on the @AppScope
 * caching around this factory.
 */
package com.melsazo.hereactivelistening.app.modules;

import com.melsazo.hereactivelistening.toasts.ToastStateManager;

import dagger.internal.Factory;

/**
 * A {@link Factory} for {@link AppModule#provideToastStateManager} instances.
 *
 */
public final class AppModule_ProvideToastStateManagerFactory implements Factory<ToastStateManager> {
  private final AppModule module;

  public AppModule_ProvideToastStateManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public ToastStateManager get() {
    ToastStateManager result = module.provideToastStateManager();
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<ToastStateManager> create(AppModule module) {
    return new AppModule_ProvideToastStateManagerFactory(module);
  }
}
