/*
 * Populates a DemoDevice after it has been constructed. The BaseDevice injector handles the
 * inherited fields, and then this injector sets the app model and bus fields from their providers.
 * create only wraps the three dependencies, while injectMembers does the work and may be called on
 * any non-null instance.
 */
package com.melsazo.here.model.impl;

import com.melsazo.here.model.interfaces.IAppModel;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DemoDevice_MembersInjector implements MembersInjector<DemoDevice> {
  private final MembersInjector<BaseDevice> supertypeInjector;
  private final Provider<IAppModel> mAppModelProvider;
  private final Provider<Bus> mBusProvider;

  public DemoDevice_MembersInjector(MembersInjector<BaseDevice> supertypeInjector, Provider<IAppModel> mAppModelProvider, Provider<Bus> mBusProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAppModelProvider != null;
    this.mAppModelProvider = mAppModelProvider;
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
  }

  @Override
  public void injectMembers(DemoDevice instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields are injected first, so anything the supertype injector sets is already in place
    // before the subclass fields are assigned.
    supertypeInjector.injectMembers(instance);
    instance.mAppModel = mAppModelProvider.get();
    instance.mBus = mBusProvider.get();
  }

  public static MembersInjector<DemoDevice> create(MembersInjector<BaseDevice> supertypeInjector, Provider<IAppModel> mAppModelProvider, Provider<Bus> mBusProvider) {  
    return new DemoDevice_MembersInjector(supertypeInjector, mAppModelProvider, mBusProvider);
  }
}
