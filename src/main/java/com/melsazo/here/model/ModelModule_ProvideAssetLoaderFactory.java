/*
 * Creates IAssetLoader instances by delegating to ModelModule.provideAssetLoader, which needs no
 * other dependencies.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.interfaces.IAssetLoader;

import dagger.internal.Factory;

public final class ModelModule_ProvideAssetLoaderFactory implements Factory<IAssetLoader> {
  private final ModelModule module;

  public ModelModule_ProvideAssetLoaderFactory(ModelModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IAssetLoader get() {
    // The module builds a fresh GsonModelPersisterImpl each time, so every get() returns a
    // distinct object.
    IAssetLoader result = module.provideAssetLoader();
    // A null result becomes a NullPointerException at the point of resolution.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<IAssetLoader> create(ModelModule module) {
    return new ModelModule_ProvideAssetLoaderFactory(module);
  }
}
