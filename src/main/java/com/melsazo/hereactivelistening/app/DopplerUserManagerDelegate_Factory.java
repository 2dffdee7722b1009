/*
 * Dagger factory for the user-manager delegate: it holds one provider per constructor argument,
 * and get fetches each dependency and builds a new delegate. Because the delegate's constructor
 * registers itself on the bus, every get call adds one more registered instance.
 */
package com.melsazo.hereactivelistening.app;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DopplerUserManagerDelegate_Factory implements Factory<DopplerUserManagerDelegate> {
  private final Provider<IAppModel> appModelProvider;
  private final Provider<IUserManager> userManagerProvider;
  private final Provider<IDopplerPreferencesManager> preferencesManagerProvider;
  private final Provider<Bus> busProvider;
  private final Provider<HereAnalyticsEngine> analyticsEngineProvider;

  public DopplerUserManagerDelegate_Factory(
      Provider<IAppModel> appModelProvider,
      Provider<IUserManager> userManagerProvider,
      Provider<IDopplerPreferencesManager> preferencesManagerProvider,
      Provider<Bus> busProvider,
      Provider<HereAnalyticsEngine> analyticsEngineProvider) {
    // Asserts run only when Java assertions are enabled; without them a null provider fails later,
    // at the first get.
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert preferencesManagerProvider != null;
    this.preferencesManagerProvider = preferencesManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert analyticsEngineProvider != null;
    this.analyticsEngineProvider = analyticsEngineProvider;
  }

  @Override
  public DopplerUserManagerDelegate get() {
    // Arguments are fetched in the constructor's parameter order, and each get call asks every
    // provider again instead of reusing earlier results.
    return new DopplerUserManagerDelegate(
        appModelProvider.get(),
        userManagerProvider.get(),
        preferencesManagerProvider.get(),
        busProvider.get(),
        analyticsEngineProvider.get());
  }

  /**
   * Static entry point that wraps the five providers in a new factory without calling any of them.
   */
  public static Factory<DopplerUserManagerDelegate> create(
      Provider<IAppModel> appModelProvider,
      Provider<IUserManager> userManagerProvider,
      Provider<IDopplerPreferencesManager> preferencesManagerProvider,
      Provider<Bus> busProvider,
      Provider<HereAnalyticsEngine> analyticsEngineProvider) {
    return new DopplerUserManagerDelegate_Factory(
        appModelProvider,
        userManagerProvider,
        preferencesManagerProvider,
        busProvider,
        analyticsEngineProvider);
  }
}
