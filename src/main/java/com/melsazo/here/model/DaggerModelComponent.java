/*
 * Implements ModelComponent by building every provider and member injector once in initialize,
 * then answering each getter or inject call from them. Providers wrapped in ScopedProvider (app
 * model, user manager, BLE manager, device provider) create their object on the first get and
 * return that same object afterwards, while unwrapped ones run their factory again per request.
 * The Bus from EventBusModule feeds most of the graph. The Builder must receive EventBusModule and
 * PlatformModule; ModelModule and BleModule fall back to new default instances.
 */
package com.melsazo.here.model;

import com.melsazo.here.model.ble.BleManager;
import com.melsazo.here.model.ble.BleModule;
import com.melsazo.here.model.ble.BleModule_ProvideBleManagerFactory;
import com.melsazo.here.model.ble.BleModule_ProvideHereBleDeviceProviderFactory;
import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.ble.HereBleDeviceOtaManager;
import com.melsazo.here.model.ble.HereBleDeviceOtaManager_MembersInjector;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.ble.HereBleDevice_MembersInjector;
import com.melsazo.here.model.ble.HereBlePayloadDispatcher;
import com.melsazo.here.model.ble.HereBlePayloadDispatcher_MembersInjector;
import com.melsazo.here.model.ble.OtaHereBleBudFinder;
import com.melsazo.here.model.ble.OtaHereBleBudFinder_MembersInjector;
import com.melsazo.here.model.impl.AppModel.AppModelImpl;
import com.melsazo.here.model.impl.AppModel.AppModelImpl_Factory;
import com.melsazo.here.model.impl.AppModel.DaggerModelComponent_PackageProxy;
import com.melsazo.here.model.impl.AppModel.DeviceManager_Factory;
import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.impl.DemoDeviceProvider;
import com.melsazo.here.model.impl.DemoDeviceProvider_MembersInjector;
import com.melsazo.here.model.impl.DemoDevice_MembersInjector;
import com.melsazo.here.model.impl.EffectImpl;
import com.melsazo.here.model.impl.EffectImpl_Factory;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.impl.FilterImpl_Factory;
import com.melsazo.here.model.impl.ModelDataLoaderImpl;
import com.melsazo.here.model.impl.ModelDataLoaderImpl_Factory;
import com.melsazo.here.model.impl.UserImpl;
import com.melsazo.here.model.impl.UserImpl_MembersInjector;
import com.melsazo.here.model.impl.UserManagerImpl;
import com.melsazo.here.model.impl.UserManagerImpl_Factory;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IAssetLoader;
import com.melsazo.here.model.interfaces.ILogger;
import com.melsazo.here.model.interfaces.IPersister;
import com.melsazo.here.model.interfaces.IUserManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerModelComponent implements ModelComponent {
  /**
   * Holds provider fields for the AppModel implementation package; its deviceManagerProvider must
   * be assigned before the AppModelImpl factory reads it.
   */
  private final DaggerModelComponent_PackageProxy com_melsazo_here_model_impl_AppModel_Proxy = new DaggerModelComponent_PackageProxy();
  private Provider<IAssetLoader> provideAssetLoaderProvider;
  private Provider<ModelDataLoaderImpl> modelDataLoaderImplProvider;
  private Provider<IAppModel.IModelDataLoader> provideModelDataLoaderProvider;
  private Provider<Bus> provideBusProvider;
  private Provider<AppModelImpl> appModelImplProvider;
  /**
   * Scoped, so the device provider, OTA manager, bud finder, payload dispatcher and demo device
   * all receive the same IAppModel that getAppModel returns.
   */
  private Provider<IAppModel> provideAppModelProvider;
  private Provider<UserManagerImpl> userManagerImplProvider;
  private Provider<IUserManager> provideUserManagerProvider;
  /**
   * Not scoped, so every request goes back to ModelModule's persister factory.
   */
  private Provider<IPersister> providePersisterProvider;
  /**
   * Scoped BLE manager shared by getBleManager, the device provider, the OTA manager and the bud
   * finder.
   */
  private Provider<BleManager> provideBleManagerProvider;
  private Provider<HereBleDeviceProvider> provideHereBleDeviceProvider;
  /**
   * Not scoped, so each getLogger call goes through the PlatformModule factory again.
   */
  private Provider<ILogger> provideLoggerProvider;
  private MembersInjector<UserImpl> userImplMembersInjector;
  private MembersInjector<HereBleDeviceOtaManager> hereBleDeviceOtaManagerMembersInjector;
  private MembersInjector<HereBleDevice> hereBleDeviceMembersInjector;
  private MembersInjector<OtaHereBleBudFinder> otaHereBleBudFinderMembersInjector;
  private MembersInjector<HereBlePayloadDispatcher> hereBlePayloadDispatcherMembersInjector;
  private MembersInjector<DemoDeviceProvider> demoDeviceProviderMembersInjector;
  private MembersInjector<DemoDevice> demoDeviceMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has already filled in or rejected
   * every module.
   */
  private DaggerModelComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each factory captures the provider references it is given at create time, so a
   * line moved above the assignment of a provider it uses would capture null.
   */
  private void initialize(final Builder builder) {  
    this.provideAssetLoaderProvider = ModelModule_ProvideAssetLoaderFactory.create(builder.modelModule);
    // Not wrapped in ScopedProvider, so each request for a data loader runs this factory again
    // before ModelModule's provide method receives it.
    this.modelDataLoaderImplProvider = ModelDataLoaderImpl_Factory.create(provideAssetLoaderProvider);
    this.provideModelDataLoaderProvider = ModelModule_ProvideModelDataLoaderFactory.create(builder.modelModule, modelDataLoaderImplProvider);
    this.provideBusProvider = EventBusModule_ProvideBusFactory.create(builder.eventBusModule);
    // Must run before the AppModelImpl factory is created, because that factory is handed this
    // proxy field.
    this.com_melsazo_here_model_impl_AppModel_Proxy.deviceManagerProvider = DeviceManager_Factory.create(provideBusProvider);
    this.appModelImplProvider = AppModelImpl_Factory.create(provideModelDataLoaderProvider, com_melsazo_here_model_impl_AppModel_Proxy.deviceManagerProvider, provideBusProvider);
    // Scoping here means the AppModelImpl chain, including its data loader and device manager
    // requests, is built once, on the first get.
    this.provideAppModelProvider = ScopedProvider.create(ModelModule_ProvideAppModelFactory.create(builder.modelModule, appModelImplProvider));
    this.userManagerImplProvider = UserManagerImpl_Factory.create(provideBusProvider);
    this.provideUserManagerProvider = ScopedProvider.create(ModelModule_ProvideUserManagerFactory.create(builder.modelModule, userManagerImplProvider));
    this.providePersisterProvider = ModelModule_ProvidePersisterFactory.create(builder.modelModule);
    // The BLE manager depends only on the Bus.
    this.provideBleManagerProvider = ScopedProvider.create(BleModule_ProvideBleManagerFactory.create(builder.bleModule, provideBusProvider));
    // Takes four providers assigned above; because the app model and BLE manager are scoped, the
    // device provider sees the same instances as getAppModel and getBleManager.
    this.provideHereBleDeviceProvider = ScopedProvider.create(BleModule_ProvideHereBleDeviceProviderFactory.create(builder.bleModule, provideAppModelProvider, providePersisterProvider, provideBusProvider, provideBleManagerProvider));
    this.provideLoggerProvider = PlatformModule_ProvideLoggerFactory.create(builder.platformModule);
    // Member injectors come last since they take providers assigned above; they fill fields of
    // objects built elsewhere.
    this.userImplMembersInjector = UserImpl_MembersInjector.create(provideBusProvider);
    this.hereBleDeviceOtaManagerMembersInjector = HereBleDeviceOtaManager_MembersInjector.create(provideAppModelProvider, provideBleManagerProvider, provideHereBleDeviceProvider);
    // The noOp injector contributes nothing, so the Bus is the only provider this injector is
    // given.
    this.hereBleDeviceMembersInjector = HereBleDevice_MembersInjector.create(MembersInjectors.noOp(), provideBusProvider);
    this.otaHereBleBudFinderMembersInjector = OtaHereBleBudFinder_MembersInjector.create(provideBleManagerProvider, provideAppModelProvider);
    this.hereBlePayloadDispatcherMembersInjector = HereBlePayloadDispatcher_MembersInjector.create(provideAppModelProvider);
    this.demoDeviceProviderMembersInjector = DemoDeviceProvider_MembersInjector.create(provideBusProvider);
    this.demoDeviceMembersInjector = DemoDevice_MembersInjector.create(MembersInjectors.noOp(), provideAppModelProvider, provideBusProvider);
  }

  @Override
  public IAppModel getAppModel() {  
    // Returns the same IAppModel on every call for this component instance.
    return provideAppModelProvider.get();
  }

  @Override
  public FilterImpl getFilter() {  
    // Creates a new factory on each call, so nothing is cached for filters between calls.
    return FilterImpl_Factory.create().get();
  }

  @Override
  public EffectImpl getEffect() {  
    return EffectImpl_Factory.create().get();
  }

  @Override
  public IUserManager getUserManager() {  
    // Scoped like the app model: one user manager per component.
    return provideUserManagerProvider.get();
  }

  @Override
  public HereBleDeviceProvider getHereBleDeviceProvider() {  
    // Scoped: one device provider per component, built from the shared app model, persister, Bus
    // and BLE manager.
    return provideHereBleDeviceProvider.get();
  }

  @Override
  public ILogger getLogger() {  
    return provideLoggerProvider.get();
  }

  @Override
  public BleManager getBleManager() {  
    return provideBleManagerProvider.get();
  }

  @Override
  public IPersister getPersister() {  
    return providePersisterProvider.get();
  }

  @Override
  public void inject(UserImpl user) {  
    // The caller constructs the user; this call only fills its injected members, here from the Bus
    // provider.
    userImplMembersInjector.injectMembers(user);
  }

  @Override
  public void inject(HereBleDeviceOtaManager hereBleDeviceOtaManager) {  
    hereBleDeviceOtaManagerMembersInjector.injectMembers(hereBleDeviceOtaManager);
  }

  @Override
  public void inject(HereBleDevice hereBleDevice) {  
    hereBleDeviceMembersInjector.injectMembers(hereBleDevice);
  }

  @Override
  public void inject(OtaHereBleBudFinder otaHereBleBudFinder) {  
    otaHereBleBudFinderMembersInjector.injectMembers(otaHereBleBudFinder);
  }

  @Override
  public void inject(HereBlePayloadDispatcher hereBlePayloadDispatcher) {  
    hereBlePayloadDispatcherMembersInjector.injectMembers(hereBlePayloadDispatcher);
  }

  @Override
  public void inject(DemoDeviceProvider demoDeviceProvider) {  
    demoDeviceProviderMembersInjector.injectMembers(demoDeviceProvider);
  }

  @Override
  public void inject(DemoDevice demoAudioDevice) {  
    // Fills the demo device from the shared app model and the Bus.
    demoDeviceMembersInjector.injectMembers(demoAudioDevice);
  }

  /**
   * Collects the four modules; each setter rejects null at once, and a module set twice keeps the
   * last value.
   */
  public static final class Builder {
    private ModelModule modelModule;
    private EventBusModule eventBusModule;
    private PlatformModule platformModule;
    private BleModule bleModule;
    
    private Builder() {  
    }
    
    /**
     * EventBusModule has no default because its constructor needs a Bus, and PlatformModule is
     * likewise required; each build returns a new component, so scoped objects are not shared
     * between two builds.
     */
    public ModelComponent build() {  
      if (modelModule == null) {
        // The default is stored back in the builder, so a later build on the same builder reuses
        // this module object.
        this.modelModule = new ModelModule();
      }
      if (eventBusModule == null) {
        throw new IllegalStateException("eventBusModule must be set");
      }
      if (platformModule == null) {
        throw new IllegalStateException("platformModule must be set");
      }
      if (bleModule == null) {
        this.bleModule = new BleModule();
      }
      return new DaggerModelComponent(this);
    }
    
    public Builder modelModule(ModelModule modelModule) {  
      if (modelModule == null) {
        throw new NullPointerException("modelModule");
      }
      this.modelModule = modelModule;
      return this;
    }
    
    public Builder eventBusModule(EventBusModule eventBusModule) {  
      if (eventBusModule == null) {
        throw new NullPointerException("eventBusModule");
      }
      this.eventBusModule = eventBusModule;
      return this;
    }
    
    public Builder platformModule(PlatformModule platformModule) {  
      if (platformModule == null) {
        throw new NullPointerException("platformModule");
      }
      this.platformModule = platformModule;
      return this;
    }
    
    public Builder bleModule(BleModule bleModule) {  
      if (bleModule == null) {
        throw new NullPointerException("bleModule");
      }
      this.bleModule = bleModule;
      return this;
    }
  }
}
