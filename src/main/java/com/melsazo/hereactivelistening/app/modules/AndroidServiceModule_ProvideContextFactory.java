/*
 * Factory behind provideContext. Each get() returns the module's App typed as a Context, throwing
 * NullPointerException on null because the provider is not marked @Nullable.
 */
package com.melsazo.hereactivelistening.app.modules;

import android.content.Context;

import dagger.internal.Factory;

/**
 * A {@link Factory} for {@link AndroidServiceModule#provideContext} instances.
 *
 */
public final class AndroidServiceModule_ProvideContextFactory implements Factory<Context> {
  private final AndroidServiceModule module;

  public AndroidServiceModule_ProvideContextFactory(
      AndroidServiceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public Context get() {
    // The same object that provideApp returns, seen as a Context.
    Context result = module.provideContext();
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<Context> create(AndroidServiceModule module) {
    return new AndroidServiceModule_ProvideContextFactory(module);
  }
}
