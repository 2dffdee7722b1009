/*
 * Factory behind AndroidServiceModule's provideApp. Each get() asks the module for the App and
 * throws NullPointerException on null, because that provider is not marked @Nullable.
 */
package com.melsazo.hereactivelistening.app.modules;

import com.melsazo.hereactivelistening.app.App;

import dagger.internal.Factory;

/**
 * A {@link Factory} for {@link AndroidServiceModule#provideApp} instances.
 *
 */
public final class AndroidServiceModule_ProvideAppFactory implements Factory<App> {
  private final AndroidServiceModule module;

  public AndroidServiceModule_ProvideAppFactory(
      AndroidServiceModule module) {
    // Checked only when the JVM runs with assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public App get() {
    App result = module.provideApp();
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<App> create(AndroidServiceModule module) {
    return new AndroidServiceModule_ProvideAppFactory(module);
  }
}
