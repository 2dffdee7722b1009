/*
 * Resolves IUserManager by getting a UserManagerImpl from its provider and passing it unchanged
 * through ModelModule.provideUserManager. The module marks that binding @Singleton.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.impl.UserManagerImpl;
import com.melsazo.here.model.interfaces.IUserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelModule_ProvideUserManagerFactory implements Factory<IUserManager> {
  private final ModelModule module;

  private final Provider<UserManagerImpl> userManagerProvider;

  public ModelModule_ProvideUserManagerFactory(
      ModelModule module, Provider<UserManagerImpl> userManagerProvider) {
    assert module != null;
    this.module = module;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public IUserManager get() {
    // The implementation is requested before the module method runs, so any failure while building
    // UserManagerImpl surfaces here.
    IUserManager result = module.provideUserManager(userManagerProvider.get());
    // Null results are rejected because the binding is not declared @Nullable.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<IUserManager> create(
      ModelModule module, Provider<UserManagerImpl> userManagerProvider) {
    return new ModelModule_ProvideUserManagerFactory(module, userManagerProvider);
  }
}
