/*
 * Builds AppModelImpl for Dagger from three providers (data loader, DeviceManager and bus). Each
 * get() call asks every provider for a value and passes them to the protected constructor, which
 * is reachable because this class shares its package. create() is a static shortcut to the
 * constructor.
 */
package com.melsazo.here.model.impl.AppModel;

import com.melsazo.here.model.interfaces.IAppModel;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModelImpl_Factory implements Factory<AppModelImpl> {
  private final Provider<IAppModel.IModelDataLoader> modelDataLoaderProvider;
  private final Provider<DeviceManager> deviceManagerProvider; 
  private final Provider<Bus> busProvider;

  public AppModelImpl_Factory(Provider<IAppModel.IModelDataLoader> modelDataLoaderProvider, Provider<DeviceManager> deviceManagerProvider , Provider<Bus> busProvider) {
    // These asserts reject null providers only when the JVM runs with assertions enabled.
    assert modelDataLoaderProvider != null;
    this.modelDataLoaderProvider = modelDataLoaderProvider ;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider ;
    assert busProvider != null;
    this.busProvider = busProvider ;
  }

  @Override
  public AppModelImpl get() {
    // Each call builds a new AppModelImpl; whether its dependencies are shared depends on the
    // providers.
    return new AppModelImpl(modelDataLoaderProvider.get(), deviceManagerProvider.get() ,     busProvider.get());
  }

  public static Factory<AppModelImpl> create(Provider<IAppModel.IModelDataLoader> modelDataLoaderProvider, Provider<DeviceManager> deviceManagerProvider , Provider<Bus> busProvider) {
    return new AppModelImpl_Factory(modelDataLoaderProvider, deviceManagerProvider , busProvider);
  }
}
