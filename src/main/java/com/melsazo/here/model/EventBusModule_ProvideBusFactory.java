/*
 * Calls EventBusModule.provideBus on every get and rejects a null result with a
 * NullPointerException, so a module built with a null Bus fails at the first lookup rather than at
 * construction.
 */
package com.melsazo.here.model;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

public final class EventBusModule_ProvideBusFactory implements Factory<Bus> {
  private final EventBusModule module;

  public EventBusModule_ProvideBusFactory(EventBusModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Bus get() {  
    Bus provided = module.provideBus();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Bus> create(EventBusModule module) {  
    return new EventBusModule_ProvideBusFactory(module);
  }
}
