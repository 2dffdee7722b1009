/*
 * Fills the four injected fields of HereAnalyticsEngine from Dagger providers, for the engine
 * constructor to use through the app graph component. Each field gets the provider's get() result
 * every time members are injected.
 */
package com.melsazo.hereactivelistening.analytics;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HereAnalyticsEngine_MembersInjector implements MembersInjector<HereAnalyticsEngine> {
  private final Provider<IUserManager> userManagerProvider;
  private final Provider<IAppModel> appModelProvider;
  private final Provider<HereAnalyticsArgsFactory> argsFactoryProvider;
  private final Provider<Bus> busProvider;

  public HereAnalyticsEngine_MembersInjector(
      Provider<IUserManager> userManagerProvider,
      Provider<IAppModel> appModelProvider,
      Provider<HereAnalyticsArgsFactory> argsFactoryProvider,
      Provider<Bus> busProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later in injectMembers.
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert argsFactoryProvider != null;
    this.argsFactoryProvider = argsFactoryProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(HereAnalyticsEngine instance) {  
    // Rejects a null target right away with a clear message, instead of failing on the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mUserManager = userManagerProvider.get();
    instance.mAppModel = appModelProvider.get();
    instance.mArgsFactory = argsFactoryProvider.get();
    instance.mBus = busProvider.get();
  }

  /**
   * Static factory that only forwards its providers to the constructor.
   */
  public static MembersInjector<HereAnalyticsEngine> create(
      Provider<IUserManager> userManagerProvider,
      Provider<IAppModel> appModelProvider,
      Provider<HereAnalyticsArgsFactory> argsFactoryProvider,
      Provider<Bus> busProvider) {  
      return new HereAnalyticsEngine_MembersInjector(
        userManagerProvider, appModelProvider, argsFactoryProvider, busProvider);
  }
}
