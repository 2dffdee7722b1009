/*
 * Declares how the BLE objects are provided for injection, each as a singleton in its component.
 * Both BleManager instances built here use the context from ContextProvider rather than an
 * injected context.
 */
package com.melsazo.here.model.ble;

import com.melsazo.here.ContextProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IPersister;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class BleModule {

  public BleModule() {
  }

  /**
   * @return App wide BleDeviceFinder.
   */
  @Provides @Singleton public BleDeviceFinder provideBlePairFinder(IAppModel appModel, Bus bus) {
    // The finder gets a BleManager built right here, separate from the one provideBleManager
    // returns, so it has its own receivers and delegate set.
    return new BleDeviceFinder(appModel, bus, new BleManager(ContextProvider.get(), bus));
  }

  /**
   * @return App wide HereBleDeviceProvider.
   */
  @Provides @Singleton public HereBleDeviceProvider provideHereBleDeviceProvider(IAppModel appModel,
                                                                                 IPersister persister,
                                                                                 Bus bus,
                                                                                 BleManager bleManager) {
    return new HereBleDeviceProvider(appModel, persister, bus, bleManager);
  }

  @Provides @Singleton public BleManager provideBleManager(Bus bus) {
    return new BleManager(ContextProvider.get(), bus);
  }
}
