/*
 * Provides the nested IAppModel.IModelDataLoader type. It fetches a ModelDataLoaderImpl from its
 * provider and hands it to ModelModule.provideModelDataLoader, which returns the same object typed
 * as the interface.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.impl.ModelDataLoaderImpl;
import com.melsazo.here.model.interfaces.IAppModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelModule_ProvideModelDataLoaderFactory
    implements Factory<IAppModel.IModelDataLoader> {
  private final ModelModule module;

  private final Provider<ModelDataLoaderImpl> modelDataLoaderProvider;

  public ModelModule_ProvideModelDataLoaderFactory(
      ModelModule module, Provider<ModelDataLoaderImpl> modelDataLoaderProvider) {
    assert module != null;
    this.module = module;
    assert modelDataLoaderProvider != null;
    this.modelDataLoaderProvider = modelDataLoaderProvider;
  }

  @Override
  public IAppModel.IModelDataLoader get() {
    // The provider is consulted on every call. Whether callers share a loader depends on that
    // provider, not on this unscoped binding.
    IAppModel.IModelDataLoader result =
        module.provideModelDataLoader(modelDataLoaderProvider.get());
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  /**
   * Static entry point that wraps the module and provider in a new factory.
   */
  public static Factory<IAppModel.IModelDataLoader> create(
      ModelModule module, Provider<ModelDataLoaderImpl> modelDataLoaderProvider) {
    return new ModelModule_ProvideModelDataLoaderFactory(module, modelDataLoaderProvider);
  }
}
