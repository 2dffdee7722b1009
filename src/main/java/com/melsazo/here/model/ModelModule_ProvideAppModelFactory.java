/*
 * Resolves IAppModel by taking an AppModelImpl from its provider and routing it through
 * ModelModule.provideAppModel, which returns it unchanged.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.impl.AppModel.AppModelImpl;
import com.melsazo.here.model.interfaces.IAppModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelModule_ProvideAppModelFactory implements Factory<IAppModel> {
  private final ModelModule module;

  private final Provider<AppModelImpl> appModelProvider;

  public ModelModule_ProvideAppModelFactory(
      ModelModule module, Provider<AppModelImpl> appModelProvider) {
    assert module != null;
    this.module = module;
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
  }

  @Override
  public IAppModel get() {
    // Nothing is cached here: each get() call asks appModelProvider again and returns what the
    // module passes back.
    IAppModel result = module.provideAppModel(appModelProvider.get());
    // The module method is not marked @Nullable, so this check makes sure dependents never receive
    // null.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<IAppModel> create(
      ModelModule module, Provider<AppModelImpl> appModelProvider) {
    return new ModelModule_ProvideAppModelFactory(module, appModelProvider);
  }
}
