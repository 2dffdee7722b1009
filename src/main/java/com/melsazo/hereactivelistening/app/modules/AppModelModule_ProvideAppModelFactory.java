/*
 * Factory behind provideAppModel. Each get() returns the model held by the module and throws
 * NullPointerException if it is null. A module built with a null model therefore fails when
 * something is injected, rather than injecting null.
 */
package com.melsazo.hereactivelistening.app.modules;

import com.melsazo.here.model.interfaces.IAppModel;

import dagger.internal.Factory;

/**
 * A {@link Factory} for {@link AppModelModule#provideAppModel} instances.
 *
 */
public final class AppModelModule_ProvideAppModelFactory implements Factory<IAppModel> {
  private final AppModelModule module;

  public AppModelModule_ProvideAppModelFactory(AppModelModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public IAppModel get() {
    IAppModel result = module.provideAppModel();
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<IAppModel> create(AppModelModule module) {
    return new AppModelModule_ProvideAppModelFactory(module);
  }
}
