/*
 * Returns the IPlatform instance that PlatformModule received in its constructor.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.interfaces.IPlatform;

import dagger.internal.Factory;

public final class PlatformModule_ProvidePlatformModuleFactory implements Factory<IPlatform> {
  private final PlatformModule module;

  public PlatformModule_ProvidePlatformModuleFactory(PlatformModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IPlatform get() {
    // The same object comes back on every call, since the module only stores the reference it was
    // given.
    IPlatform result = module.providePlatformModule();
    // If the module was built with null, this check is where that fails.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<IPlatform> create(PlatformModule module) {
    return new PlatformModule_ProvidePlatformModuleFactory(module);
  }
}
