/*
 * Supplies IPersister by calling ModelModule.providePersister, which takes no dependencies.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.interfaces.IPersister;

import dagger.internal.Factory;

public final class ModelModule_ProvidePersisterFactory implements Factory<IPersister> {
  private final ModelModule module;

  public ModelModule_ProvidePersisterFactory(ModelModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IPersister get() {
    // Every get() yields a new GsonModelPersisterImpl, separate from the one built for
    // IAssetLoader.
    IPersister result = module.providePersister();
    // A null result raises NullPointerException instead of reaching injection sites.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<IPersister> create(ModelModule module) {
    return new ModelModule_ProvidePersisterFactory(module);
  }
}
