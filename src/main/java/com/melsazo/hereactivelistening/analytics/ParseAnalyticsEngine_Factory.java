/*
 * Dagger factory held as a single-constant enum: get returns a new ParseAnalyticsEngine on each
 * call, and create returns that constant.
 */
package com.melsazo.hereactivelistening.analytics;

import dagger.internal.Factory;

public enum ParseAnalyticsEngine_Factory implements Factory<ParseAnalyticsEngine> {
  INSTANCE;

  @Override
  public ParseAnalyticsEngine get() {
    return new ParseAnalyticsEngine();
  }

  public static Factory<ParseAnalyticsEngine> create() {
    return INSTANCE;
  }
}
