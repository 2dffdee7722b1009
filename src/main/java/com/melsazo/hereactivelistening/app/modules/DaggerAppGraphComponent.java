/*
 * Wires the application's object graph with Dagger. A Builder collects four modules or components,
 * build checks them, and the constructor turns them into providers and members injectors held in
 * fields. Providers for the event bus, BLE device provider, app model and user manager feed shared
 * base-activity and base-fragment injectors, which the per-screen injectors then wrap. Each inject
 * method runs the matching injector on an object that already exists, and the getters expose
 * selected providers to other code. All wiring happens once, in initialize, before any inject call
 * or getter can run.
 */
package com.melsazo.hereactivelistening.app.modules;

import android.content.Context;
import android.preference.PreferenceFragment;

import com.melsazo.here.model.EventBusModule;
import com.melsazo.here.model.EventBusModule_ProvideBusFactory;
import com.melsazo.here.model.ModelComponent;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsArgsFactory;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsArgsFactory_Factory;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsArgsFactory_MembersInjector;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine_MembersInjector;
import com.melsazo.hereactivelistening.analytics.SegmentAnalyticsEngine_Factory;
import com.melsazo.hereactivelistening.app.App;
import com.melsazo.hereactivelistening.app.App_MembersInjector;
import com.melsazo.hereactivelistening.app.DopplerUserManagerDelegate;
import com.melsazo.hereactivelistening.app.DopplerUserManagerDelegate_Factory;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity;
import com.melsazo.hereactivelistening.dashboard.DashboardActivity_MembersInjector;
import com.melsazo.hereactivelistening.dashboard.FilterCategoriesFragment;
import com.melsazo.hereactivelistening.dashboard.FilterCategoriesFragment_MembersInjector;
import com.melsazo.hereactivelistening.dashboard.LiveEQFragment;
import com.melsazo.hereactivelistening.dashboard.LiveEQFragment_MembersInjector;
import com.melsazo.hereactivelistening.dashboard.data.EffectsAdapter;
import com.melsazo.hereactivelistening.dashboard.data.EffectsAdapter_Factory;
import com.melsazo.hereactivelistening.filters.FilterListFragment;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.BaseActivity_MembersInjector;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.BaseFragment_MembersInjector;
import com.melsazo.hereactivelistening.pairing.PairHereBleBudsFragment;
import com.melsazo.hereactivelistening.pairing.PairHereBleBudsFragment_MembersInjector;
import com.melsazo.hereactivelistening.preferences.DopplerPreferencesManagerImpl;
import com.melsazo.hereactivelistening.preferences.DopplerPreferencesManagerImpl_Factory;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.profile.ProfileFragment;
import com.melsazo.hereactivelistening.profile.ProfileFragment_MembersInjector;
import com.melsazo.hereactivelistening.registration.UserRegisterActivity;
import com.melsazo.hereactivelistening.registration.UserRegisterActivity_MembersInjector;
import com.melsazo.hereactivelistening.registration.UserSignInActivity;
import com.melsazo.hereactivelistening.registration.UserSignInActivity_MembersInjector;
import com.melsazo.hereactivelistening.settings.BleScanningActivity;
import com.melsazo.hereactivelistening.settings.BleScanningActivity_MembersInjector;
import com.melsazo.hereactivelistening.settings.DeviceInfoFragment;
import com.melsazo.hereactivelistening.settings.DeviceInfoFragment_MembersInjector;
import com.melsazo.hereactivelistening.settings.HereBleDeviceOtaDebugActivity;
import com.melsazo.hereactivelistening.settings.HereBleDeviceOtaDebugActivity_MembersInjector;
import com.melsazo.hereactivelistening.settings.SettingsFragment;
import com.melsazo.hereactivelistening.settings.SettingsFragment_MembersInjector;
import com.melsazo.hereactivelistening.toasts.ToastManager;
import com.melsazo.hereactivelistening.toasts.ToastManager_Factory;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;
import com.melsazo.hereactivelistening.toasts.ToastStateManager_MembersInjector;
import com.melsazo.hereactivelistening.toasts.ToastViewManager;
import com.melsazo.hereactivelistening.toasts.ToastViewManager_Factory;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Implements AppGraphComponent with one provider or members injector per binding. Fields are set
 * only in initialize and never reassigned, so every inject call and getter on one instance shares
 * the same wiring and the same scoped instances.
 */
public final class DaggerAppGraphComponent implements AppGraphComponent {
  /**
   * Most injectors below reuse this provider. It is not wrapped in a ScopedProvider here, so
   * whether callers see one bus or many depends on EventBusModule.
   */
  private Provider<Bus> busProvider;

  /**
   * Delegates to the ModelComponent on every get, so the BLE device provider lives as long as
   * whatever that component hands back.
   */
  private Provider<HereBleDeviceProvider> hereBleDeviceProviderProvider;

  private MembersInjector<App> appInjector;

  private Provider<IAppModel> appModelProvider;

  private Provider<IUserManager> userManagerProvider;

  /**
   * Wrapped in ScopedProvider, so the first get creates the ToastStateManager and later gets from
   * this component return that same instance. ToastViewManager and ToastManager both receive it.
   */
  private Provider<ToastStateManager> toastStateManagerProvider;

  private Provider<ToastViewManager> toastViewManagerProvider;

  /**
   * Scoped like the toast state manager, so every activity and fragment injected by this component
   * shares one analytics engine.
   */
  private Provider<HereAnalyticsEngine> analyticsEngineProvider;

  private MembersInjector<BaseActivity> baseActivityInjector;

  private MembersInjector<BaseFragment> baseFragmentInjector;

  private MembersInjector<DeviceInfoFragment> deviceInfoFragmentInjector;

  private Provider<ToastManager> toastManagerProvider;

  private MembersInjector<DashboardActivity> dashboardActivityInjector;

  private Provider<EffectsAdapter> effectsAdapterProvider;

  private MembersInjector<LiveEQFragment> liveEQFragmentInjector;

  private MembersInjector<FilterCategoriesFragment> filterCategoriesFragmentInjector;

  private Provider<Context> contextProvider;

  private Provider<DopplerPreferencesManagerImpl> dopplerPreferencesManagerImplProvider;

  /**
   * A single scoped preferences manager, built lazily on the first get from
   * DopplerPreferencesManagerImpl and the Android context.
   */
  private Provider<IDopplerPreferencesManager> preferencesManagerProvider;

  private MembersInjector<SettingsFragment> settingsFragmentInjector;

  private MembersInjector<ProfileFragment> profileFragmentInjector;

  private MembersInjector<FilterListFragment> filterListFragmentInjector;

  private MembersInjector<UserRegisterActivity> userRegisterActivityInjector;

  private MembersInjector<UserSignInActivity> userSignInActivityInjector;

  private MembersInjector<BleScanningActivity> bleScanningActivityInjector;

  private MembersInjector<HereBleDeviceOtaDebugActivity> otaDebugActivityInjector;

  private MembersInjector<PairHereBleBudsFragment> pairBudsFragmentInjector;

  private MembersInjector<ToastStateManager> toastStateManagerInjector;

  private MembersInjector<HereAnalyticsArgsFactory> hereAnalyticsArgsFactoryInjector;

  private Provider<HereAnalyticsArgsFactory> hereAnalyticsArgsFactoryProvider;

  private MembersInjector<HereAnalyticsEngine> hereAnalyticsEngineInjector;

  /**
   * Unscoped, so each getUserManagerDelegate call builds a fresh delegate.
   */
  private Provider<DopplerUserManagerDelegate> dopplerUserManagerDelegateProvider;

  /**
   * Reachable only through Builder.build, which has already rejected missing required inputs, so
   * initialize reads them without null checks.
   */
  private DaggerAppGraphComponent(Builder builder) {
    // Checked only when JVM assertions are enabled. Otherwise a null builder fails on its first
    // field read in initialize.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call reads fields assigned earlier. A provider or injector must be
   * assigned before any line that passes it on, or the later factory captures null. For example,
   * baseFragmentInjector must come before deviceInfoFragmentInjector, and
   * hereAnalyticsArgsFactoryInjector before hereAnalyticsArgsFactoryProvider.
   */
  private void initialize(final Builder builder) {

    this.busProvider = EventBusModule_ProvideBusFactory.create(builder.eventBusModule);

    // Bridges a dependency that comes from another component rather than a module. The lookup runs
    // on each get, not at build time, so a null from ModelComponent shows up only when something
    // is first injected or fetched.
    this.hereBleDeviceProviderProvider =
        new Factory<HereBleDeviceProvider>() {
          @Override
          public HereBleDeviceProvider get() {
            HereBleDeviceProvider provided = builder.modelComponent.getHereBleDeviceProvider();
            // A component method not marked @Nullable must not yield null. Failing here names the
            // cause instead of letting null reach an injected field.
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // App has no injectable superclass fields, hence the no-op supertype injector. It receives
    // only the bus and the BLE device provider.
    this.appInjector =
        App_MembersInjector.create(
            MembersInjectors.noOp(),
            busProvider,
            hereBleDeviceProviderProvider);

    this.appModelProvider =
        new Factory<IAppModel>() {
          @Override
          public IAppModel get() {
            IAppModel provided = builder.modelComponent.getAppModel();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    this.userManagerProvider =
        new Factory<IUserManager>() {
          @Override
          public IUserManager get() {
            IUserManager provided = builder.modelComponent.getUserManager();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // The AppModule provide method runs once, and ScopedProvider caches its result for this
    // component.
    this.toastStateManagerProvider =
        ScopedProvider.create(AppModule_ProvideToastStateManagerFactory.create(builder.appModule));

    // Unscoped, so each injection target gets its own ToastViewManager. All of them share the one
    // scoped ToastStateManager.
    this.toastViewManagerProvider =
        ToastViewManager_Factory.create(
            MembersInjectors.<ToastViewManager>noOp(), toastStateManagerProvider, busProvider);

    // AppModule chooses the HereAnalyticsEngine implementation, given a Segment engine factory.
    // The scoped wrapper keeps one engine per component.
    this.analyticsEngineProvider =
        ScopedProvider.create(
            AppModule_ProvideAnalyticsEngineFactory.create(
                builder.appModule, SegmentAnalyticsEngine_Factory.create()));

    // The base injector for activities. The subclass injectors below take it as their supertype
    // injector, so these five fields are filled before the subclass-specific ones.
    this.baseActivityInjector =
        BaseActivity_MembersInjector.create(
            MembersInjectors.noOp(),
            busProvider,
            appModelProvider,
            userManagerProvider,
            toastViewManagerProvider,
            analyticsEngineProvider);

    // The same five dependencies as the activity injector, but in a different argument order. That
    // order must match the parameters of BaseFragment_MembersInjector.create.
    this.baseFragmentInjector =
        BaseFragment_MembersInjector.create(
            MembersInjectors.noOp(),
            appModelProvider,
            busProvider,
            toastViewManagerProvider,
            userManagerProvider,
            analyticsEngineProvider);

    this.deviceInfoFragmentInjector =
        DeviceInfoFragment_MembersInjector.create(baseFragmentInjector, hereBleDeviceProviderProvider);

    // Unscoped, so each injection gets its own ToastManager, built on the shared toast state
    // manager and the bus.
    this.toastManagerProvider = ToastManager_Factory.create(toastStateManagerProvider, busProvider);

    // Chains on baseActivityInjector, so DashboardActivity gets the base fields plus the BLE
    // device provider and a ToastManager.
    this.dashboardActivityInjector =
        DashboardActivity_MembersInjector.create(
            baseActivityInjector, hereBleDeviceProviderProvider, toastManagerProvider);

    this.effectsAdapterProvider =
        EffectsAdapter_Factory.create(
            MembersInjectors.<EffectsAdapter>noOp(), appModelProvider, busProvider);

    // LiveEQFragment gets a new EffectsAdapter per injection, built from the app model and the
    // bus.
    this.liveEQFragmentInjector =
        LiveEQFragment_MembersInjector.create(
            baseFragmentInjector, effectsAdapterProvider, toastManagerProvider);

    this.filterCategoriesFragmentInjector =
        FilterCategoriesFragment_MembersInjector.create(baseFragmentInjector, busProvider);

    // The only source of Context in this graph. It comes from the AndroidServiceModule supplied to
    // the builder.
    this.contextProvider =
        AndroidServiceModule_ProvideContextFactory.create(builder.androidServiceModule);

    this.dopplerPreferencesManagerImplProvider =
        DopplerPreferencesManagerImpl_Factory.create(contextProvider);

    // The interface binding is scoped even though the implementation factory is not, so the Impl
    // is constructed only on the first get of this provider.
    this.preferencesManagerProvider =
        ScopedProvider.create(
            AppModule_ProvidePreferencesManagerFactory.create(
                builder.appModule, dopplerPreferencesManagerImplProvider));

    // SettingsFragment's supertype injector is for PreferenceFragment, not BaseFragment. It
    // therefore gets none of the base fields and instead receives the app model, preferences
    // manager and toast state manager directly.
    this.settingsFragmentInjector =
        SettingsFragment_MembersInjector.create(
            MembersInjectors.<PreferenceFragment>noOp(),
            appModelProvider,
            preferencesManagerProvider,
            toastStateManagerProvider);

    this.profileFragmentInjector =
        ProfileFragment_MembersInjector.create(
            baseFragmentInjector, preferencesManagerProvider, userManagerProvider);

    // Plain delegation: FilterListFragment is injected with exactly the BaseFragment fields and
    // nothing of its own.
    this.filterListFragmentInjector = MembersInjectors.delegatingTo(baseFragmentInjector);

    this.userRegisterActivityInjector =
        UserRegisterActivity_MembersInjector.create(baseActivityInjector, userManagerProvider);

    this.userSignInActivityInjector =
        UserSignInActivity_MembersInjector.create(baseActivityInjector, userManagerProvider);

    this.bleScanningActivityInjector =
        BleScanningActivity_MembersInjector.create(
            baseActivityInjector, hereBleDeviceProviderProvider);

    this.otaDebugActivityInjector =
        HereBleDeviceOtaDebugActivity_MembersInjector.create(
            baseActivityInjector, hereBleDeviceProviderProvider);

    this.pairBudsFragmentInjector =
        PairHereBleBudsFragment_MembersInjector.create(
            baseFragmentInjector, hereBleDeviceProviderProvider, appModelProvider);

    // There is no supertype injector here, so calling inject(ToastStateManager) sets only these
    // three fields.
    this.toastStateManagerInjector =
        ToastStateManager_MembersInjector.create(
            busProvider, hereBleDeviceProviderProvider, appModelProvider);

    this.hereAnalyticsArgsFactoryInjector =
        HereAnalyticsArgsFactory_MembersInjector.create(userManagerProvider, appModelProvider);

    // The factory constructs a HereAnalyticsArgsFactory and then runs the injector on it. Each get
    // therefore returns a new instance that already holds the user manager and app model.
    this.hereAnalyticsArgsFactoryProvider =
        HereAnalyticsArgsFactory_Factory.create(hereAnalyticsArgsFactoryInjector);

    // Used by inject(HereAnalyticsEngine). The args factory it hands over is a new instance on
    // each injection.
    this.hereAnalyticsEngineInjector =
        HereAnalyticsEngine_MembersInjector.create(
            userManagerProvider, appModelProvider, hereAnalyticsArgsFactoryProvider, busProvider);

    // Every get builds a new delegate, but the preferences manager and analytics engine it
    // receives are the shared scoped instances.
    this.dopplerUserManagerDelegateProvider =
        DopplerUserManagerDelegate_Factory.create(
            appModelProvider,
            userManagerProvider,
            preferencesManagerProvider,
            busProvider,
            analyticsEngineProvider);
  }

  /**
   * Members injection fills fields on an object that was created elsewhere. Call it before those
   * fields are read.
   */
  @Override
  public void inject(App application) {
    appInjector.injectMembers(application);
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    baseActivityInjector.injectMembers(baseActivity);
  }

  @Override
  public void inject(BaseFragment baseFragment) {
    baseFragmentInjector.injectMembers(baseFragment);
  }

  @Override
  public void inject(DeviceInfoFragment fragment) {
    deviceInfoFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(DashboardActivity dashboardActivity) {
    dashboardActivityInjector.injectMembers(dashboardActivity);
  }

  @Override
  public void inject(LiveEQFragment liveEQFragment) {
    liveEQFragmentInjector.injectMembers(liveEQFragment);
  }

  @Override
  public void inject(FilterCategoriesFragment filterCategoriesFragment) {
    filterCategoriesFragmentInjector.injectMembers(filterCategoriesFragment);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    settingsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ProfileFragment fragment) {
    profileFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FilterListFragment fragment) {
    filterListFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(UserRegisterActivity activity) {
    userRegisterActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(UserSignInActivity activity) {
    userSignInActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(BleScanningActivity activity) {
    bleScanningActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(HereBleDeviceOtaDebugActivity activity) {
    otaDebugActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(PairHereBleBudsFragment fragment) {
    pairBudsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ToastStateManager toastStateManager) {
    toastStateManagerInjector.injectMembers(toastStateManager);
  }

  @Override
  public void inject(HereAnalyticsEngine hereAnalyticsEngine) {
    hereAnalyticsEngineInjector.injectMembers(hereAnalyticsEngine);
  }

  @Override
  public void inject(HereAnalyticsArgsFactory hereAnalyticsArgsFactory) {
    hereAnalyticsArgsFactoryInjector.injectMembers(hereAnalyticsArgsFactory);
  }

  @Override
  public Context getContext() {
    // Not cached here: each call asks the AndroidServiceModule again.
    return contextProvider.get();
  }

  @Override
  public IAppModel getAppModel() {
    return appModelProvider.get();
  }

  @Override
  public HereAnalyticsEngine getHereAnalyticsEngine() {
    // Returns the scoped engine, the same one injected into activities and fragments.
    return analyticsEngineProvider.get();
  }

  @Override
  public IDopplerPreferencesManager getPreferencesManager() {
    return preferencesManagerProvider.get();
  }

  @Override
  public DopplerUserManagerDelegate getUserManagerDelegate() {
    // Unscoped, so two calls return two distinct delegates.
    return dopplerUserManagerDelegateProvider.get();
  }

  @Override
  public IUserManager getUserManager() {
    // Each call goes back to ModelComponent.getUserManager and throws if it returns null.
    return userManagerProvider.get();
  }

  /**
   * Collects the graph's inputs. Each setter rejects null at once, and build checks for any input
   * left unset.
   */
  public static final class Builder {
    private AndroidServiceModule androidServiceModule;

    private AppModule appModule;

    private EventBusModule eventBusModule;

    private ModelComponent modelComponent;

    private Builder() {
    }

    /**
     * Three inputs are required and raise IllegalStateException if unset. AppModule alone has a
     * default, made with its no-argument constructor. Calling build twice yields two independent
     * components that share no scoped instances.
     */
    public AppGraphComponent build() {
      if (androidServiceModule == null) {
        throw new IllegalStateException("androidServiceModule must be set");
      }
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (eventBusModule == null) {
        throw new IllegalStateException("eventBusModule must be set");
      }
      if (modelComponent == null) {
        throw new IllegalStateException("modelComponent must be set");
      }
      return new DaggerAppGraphComponent(this);
    }

    /**
     * Passing null fails here with a NullPointerException that names the argument, rather than
     * later in build.
     */
    public Builder androidServiceModule(AndroidServiceModule androidServiceModule) {
      if (androidServiceModule == null) {
        throw new NullPointerException("androidServiceModule");
      }
      this.androidServiceModule = androidServiceModule;
      return this;
    }

    public Builder appModule(AppModule appModule) {
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }

    public Builder eventBusModule(EventBusModule eventBusModule) {
      if (eventBusModule == null) {
        throw new NullPointerException("eventBusModule");
      }
      this.eventBusModule = eventBusModule;
      return this;
    }

    public Builder modelComponent(ModelComponent modelComponent) {
      if (modelComponent == null) {
        throw new NullPointerException("modelComponent");
      }
      this.modelComponent = modelComponent;
      return this;
    }
  }
}
