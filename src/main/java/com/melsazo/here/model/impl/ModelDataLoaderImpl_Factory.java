/*
 * Dagger factory that creates a new ModelDataLoaderImpl on each get(), taking the IAssetLoader
 * from the provider at that moment. The non-null check is a Java assert, which runs only when
 * assertions are enabled.
 */
package com.melsazo.here.model.impl;

import com.melsazo.here.model.interfaces.IAssetLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelDataLoaderImpl_Factory implements Factory<ModelDataLoaderImpl> {
  private final Provider<IAssetLoader> assetLoaderProvider;

  public ModelDataLoaderImpl_Factory(Provider<IAssetLoader> assetLoaderProvider) {
    assert assetLoaderProvider != null;
    this.assetLoaderProvider = assetLoaderProvider;
  }

  @Override
  public ModelDataLoaderImpl get() {
    return new ModelDataLoaderImpl(assetLoaderProvider.get());
  }

  public static Factory<ModelDataLoaderImpl> create(Provider<IAssetLoader> assetLoaderProvider) {
    return new ModelDataLoaderImpl_Factory(assetLoaderProvider);
  }
}
