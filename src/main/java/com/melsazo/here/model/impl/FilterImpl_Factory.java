/*
 * Dagger factory held as a single enum constant; each get() returns a new FilterImpl from its
 * no-arg constructor.
 */
package com.melsazo.here.model.impl;

import dagger.internal.Factory;

public enum FilterImpl_Factory implements Factory<FilterImpl> {
  INSTANCE;

  @Override
  public FilterImpl get() {
    return new FilterImpl();
  }

  public static Factory<FilterImpl> create() {
    return INSTANCE;
  }
}
