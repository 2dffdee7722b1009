/*
 * Dagger factory held as a single-constant enum: get builds a new SegmentAnalyticsEngine on each
 * call, and create hands out that constant.
 */
package com.melsazo.hereactivelistening.analytics;

import dagger.internal.Factory;

public enum SegmentAnalyticsEngine_Factory implements Factory<SegmentAnalyticsEngine> {
  INSTANCE;

  @Override
  public SegmentAnalyticsEngine get() {
    return new SegmentAnalyticsEngine();
  }

  public static Factory<SegmentAnalyticsEngine> create() {
    return INSTANCE;
  }
}
