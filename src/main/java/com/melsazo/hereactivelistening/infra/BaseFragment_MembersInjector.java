/*
 * Implements Dagger's MembersInjector for BaseFragment. It keeps the injector for the support
 * Fragment class and one Provider for each of the five fields BaseFragment marks @Inject.
 * injectMembers runs the base injector first, then fills mAppModel, mBus, mToastViewManager,
 * mUserManager and mHereAnalyticsEngine directly, which works because those fields are
 * package-private in the same package. The static create method passes its arguments to the
 * constructor in the same order, which differs from the field order in BaseFragment.
 */
package com.melsazo.hereactivelistening.infra;

import android.support.v4.app.Fragment;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.toasts.ToastViewManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final MembersInjector<Fragment> baseInjector;
  private final Provider<IAppModel> appModelProvider;
  private final Provider<Bus> busProvider;
  private final Provider<ToastViewManager> toastViewManagerProvider;
  private final Provider<IUserManager> userManagerProvider;
  private final Provider<HereAnalyticsEngine> analyticsEngineProvider;

  public BaseFragment_MembersInjector(
      MembersInjector<Fragment> baseInjector,
      Provider<IAppModel> appModelProvider,
      Provider<Bus> busProvider,
      Provider<ToastViewManager> toastViewManagerProvider,
      Provider<IUserManager> userManagerProvider,
      Provider<HereAnalyticsEngine> analyticsEngineProvider) {
    // The asserts check their arguments only when Java assertions are enabled. A null provider
    // otherwise fails later, in injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert toastViewManagerProvider != null;
    this.toastViewManagerProvider = toastViewManagerProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert analyticsEngineProvider != null;
    this.analyticsEngineProvider = analyticsEngineProvider;
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // A null fragment fails at once, before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are filled before this class's own fields. Each get() asks the provider
    // again, so how an instance is shared depends on the provider's scope.
    baseInjector.injectMembers(instance);
    instance.mAppModel = appModelProvider.get();
    instance.mBus = busProvider.get();
    instance.mToastViewManager = toastViewManagerProvider.get();
    instance.mUserManager = userManagerProvider.get();
    instance.mHereAnalyticsEngine = analyticsEngineProvider.get();
  }

  public static MembersInjector<BaseFragment> create(
      MembersInjector<Fragment> baseInjector,
      Provider<IAppModel> appModelProvider,
      Provider<Bus> busProvider,
      Provider<ToastViewManager> toastViewManagerProvider,
      Provider<IUserManager> userManagerProvider,
      Provider<HereAnalyticsEngine> analyticsEngineProvider) {  
      return new BaseFragment_MembersInjector(
          baseInjector,
          appModelProvider,
          busProvider,
          toastViewManagerProvider,
          userManagerProvider,
          analyticsEngineProvider);
  }
}
