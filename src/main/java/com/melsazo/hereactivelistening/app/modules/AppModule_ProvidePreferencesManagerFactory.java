/*
 * Factory behind providePreferencesManager. Each get() obtains a DopplerPreferencesManagerImpl
 * from its provider and returns it as IDopplerPreferencesManager, throwing NullPointerException if
 * null comes back. The module only passes the instance through, so whether callers share one
 * instance depends on the scoping around this factory and around the implementation's provider.
 */
package com.melsazo.hereactivelistening.app.modules;

import com.melsazo.hereactivelistening.preferences.DopplerPreferencesManagerImpl;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link AppModule#providePreferencesManager} instances.
 *
 */
public final class AppModule_ProvidePreferencesManagerFactory implements Factory<IDopplerPreferencesManager> {
  private final AppModule module;
  /**
   * Source of the concrete manager, queried once per get().
   */
  private final Provider<DopplerPreferencesManagerImpl> preferencesManagerImplProvider;

  public AppModule_ProvidePreferencesManagerFactory(
      AppModule module, Provider<DopplerPreferencesManagerImpl> preferencesManagerImplProvider) {
    assert module != null;
    this.module = module;
    assert preferencesManagerImplProvider != null;
    this.preferencesManagerImplProvider = preferencesManagerImplProvider;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public IDopplerPreferencesManager get() {
    IDopplerPreferencesManager result =
        module.providePreferencesManager(preferencesManagerImplProvider.get());
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<IDopplerPreferencesManager> create(
      AppModule module,
      Provider<DopplerPreferencesManagerImpl> preferencesManagerImplProvider) {
    return new AppModule_ProvidePreferencesManagerFactory(module, preferencesManagerImplProvider);
  }
}
