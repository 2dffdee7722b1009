/*
 * Supplies AppConfigImpl by pulling an instance from the injected provider and passing it through
 * ModelModule.provideAppConfig.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.impl.AppConfigImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelModule_ProvideAppConfigFactory implements Factory<AppConfigImpl> {
  private final ModelModule module;

  private final Provider<AppConfigImpl> appConfigProvider;

  public ModelModule_ProvideAppConfigFactory(
      ModelModule module, Provider<AppConfigImpl> appConfigProvider) {
    // These asserts run only when the JVM enables assertions; otherwise a null argument is stored
    // and fails later in get().
    assert module != null;
    this.module = module;
    assert appConfigProvider != null;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public AppConfigImpl get() {
    AppConfigImpl result = module.provideAppConfig(appConfigProvider.get());
    // A null from the module method is rejected here rather than handed to the caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<AppConfigImpl> create(
      ModelModule module, Provider<AppConfigImpl> appConfigProvider) {
    return new ModelModule_ProvideAppConfigFactory(module, appConfigProvider);
  }
}
