/*
 * Supplies ILogger by asking PlatformModule for the logger of the IPlatform it holds.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.interfaces.ILogger;

import dagger.internal.Factory;

public final class PlatformModule_ProvideLoggerFactory implements Factory<ILogger> {
  private final PlatformModule module;

  public PlatformModule_ProvideLoggerFactory(PlatformModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ILogger get() {
    // Each call reads the logger from the platform again rather than caching it.
    ILogger result = module.provideLogger();
    // A platform that returns no logger causes a NullPointerException here.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<ILogger> create(PlatformModule module) {
    return new PlatformModule_ProvideLoggerFactory(module);
  }
}
