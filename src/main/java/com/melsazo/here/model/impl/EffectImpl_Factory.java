/*
 * Singleton factory whose get builds a new, empty EffectImpl on each call.
 */
package com.melsazo.here.model.impl;

import dagger.internal.Factory;

public enum EffectImpl_Factory implements Factory<EffectImpl> {
  INSTANCE;

  @Override public EffectImpl get() {  
    return new EffectImpl();
  }

  public static Factory<EffectImpl> create() {  
    return INSTANCE;
  }
}
