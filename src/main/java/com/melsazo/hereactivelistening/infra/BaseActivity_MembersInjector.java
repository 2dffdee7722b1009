/*
 * Implements Dagger's MembersInjector for BaseActivity. It holds one Provider per injected field
 * plus the injector for AppCompatActivity. injectMembers first lets that base injector fill
 * superclass members, then assigns bus, appModel, userManager, toastViewManager and
 * hereAnalyticsEngine. It writes BaseActivity's package-private fields directly, which works
 * because it sits in the same package. The static create method takes the same arguments in the
 * same order as the constructor.
 */
package com.melsazo.hereactivelistening.infra;

import android.support.v7.app.AppCompatActivity;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.analytics.HereAnalyticsEngine;
import com.melsazo.hereactivelistening.toasts.ToastViewManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final MembersInjector<AppCompatActivity> baseInjector;
  private final Provider<Bus> busProvider;
  private final Provider<IAppModel> appModelProvider;
  private final Provider<IUserManager> userManagerProvider;
  private final Provider<ToastViewManager> toastViewManagerProvider;
  private final Provider<HereAnalyticsEngine> analyticsEngineProvider;

  public BaseActivity_MembersInjector(
      MembersInjector<AppCompatActivity> baseInjector,
      Provider<Bus> busProvider,
      Provider<IAppModel> appModelProvider,
      Provider<IUserManager> userManagerProvider,
      Provider<ToastViewManager> toastViewManagerProvider,
      Provider<HereAnalyticsEngine> analyticsEngineProvider) {
    // The asserts check their arguments only when Java assertions are enabled. Otherwise a null
    // provider shows up later as a NullPointerException in injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert toastViewManagerProvider != null;
    this.toastViewManagerProvider = toastViewManagerProvider;
    assert analyticsEngineProvider != null;
    this.analyticsEngineProvider = analyticsEngineProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null target fails at once instead of partway through injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // Each call asks the providers again, so whether two activities share an instance depends on
    // how each provider is scoped.
    instance.bus = busProvider.get();
    instance.appModel = appModelProvider.get();
    instance.userManager = userManagerProvider.get();
    instance.toastViewManager = toastViewManagerProvider.get();
    instance.hereAnalyticsEngine = analyticsEngineProvider.get();
  }

  public static MembersInjector<BaseActivity> create(
      MembersInjector<AppCompatActivity> baseInjector,
      Provider<Bus> busProvider,
      Provider<IAppModel> appModelProvider,
      Provider<IUserManager> userManagerProvider,
      Provider<ToastViewManager> toastViewManagerProvider,
      Provider<HereAnalyticsEngine> analyticsEngineProvider) {  
      return new BaseActivity_MembersInjector(
          baseInjector,
          busProvider,
          appModelProvider,
          userManagerProvider,
          toastViewManagerProvider,
          analyticsEngineProvider);
  }
}
