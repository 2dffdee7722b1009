/*
 * Factory behind provideAnalyticsEngine. Each get() resolves a SegmentAnalyticsEngine from its
 * provider and hands it to the module, which wraps it in a new HereAnalyticsEngine, and a null
 * result is rejected. Because every call builds a new engine, sharing one instance depends on the
 * @AppScope caching around this factory.
 */
package com.melsazo.hereactivelistening.app.modules;

import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.analytics.SegmentAnalyticsEngine;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link AppModule#provideAnalyticsEngine} instances.
 *
 */
public final class AppModule_ProvideAnalyticsEngineFactory implements Factory<HereAnalyticsEngine> {
  private final AppModule module;
  private final Provider<SegmentAnalyticsEngine> segmentAnalyticsEngineProvider;

  public AppModule_ProvideAnalyticsEngineFactory(
      AppModule module, Provider<SegmentAnalyticsEngine> segmentAnalyticsEngineProvider) {
    assert module != null;
    this.module = module;
    assert segmentAnalyticsEngineProvider != null;
    this.segmentAnalyticsEngineProvider = segmentAnalyticsEngineProvider;
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public HereAnalyticsEngine get() {
    HereAnalyticsEngine result =
        module.provideAnalyticsEngine(segmentAnalyticsEngineProvider.get());
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<HereAnalyticsEngine> create(
      AppModule module, Provider<SegmentAnalyticsEngine> segmentAnalyticsEngineProvider) {
    return new AppModule_ProvideAnalyticsEngineFactory(module, segmentAnalyticsEngineProvider);
  }
}
