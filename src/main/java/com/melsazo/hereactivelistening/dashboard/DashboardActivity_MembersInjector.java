/*
 * Fills DashboardActivity's injected fields. injectMembers first runs the BaseActivity injector
 * for inherited fields, then takes a value from each provider for bleDeviceProvider and
 * toastManager. create is a factory that wraps the three given dependencies in a new injector.
 */
package com.melsazo.hereactivelistening.dashboard;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.toasts.ToastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DashboardActivity_MembersInjector implements MembersInjector<DashboardActivity> {
  private final MembersInjector<BaseActivity> baseInjector;
  private final Provider<HereBleDeviceProvider> deviceProviderProvider;
  private final Provider<ToastManager> toastManagerProvider;

  public DashboardActivity_MembersInjector(MembersInjector<BaseActivity> baseInjector,
      Provider<HereBleDeviceProvider> deviceProviderProvider,
      Provider<ToastManager> toastManagerProvider) {  
    // These null checks run only with assertions enabled; otherwise a null dependency passes here
    // and fails on first use.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert deviceProviderProvider != null;
    this.deviceProviderProvider = deviceProviderProvider;
    assert toastManagerProvider != null;
    this.toastManagerProvider = toastManagerProvider;
  }

  @Override
  public void injectMembers(DashboardActivity instance) {
    // A null instance fails before any field, inherited or not, is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are injected first, then this class's own fields.
    baseInjector.injectMembers(instance);
    instance.bleDeviceProvider = deviceProviderProvider.get();
    instance.toastManager = toastManagerProvider.get();
  }

  public static MembersInjector<DashboardActivity> create(
      MembersInjector<BaseActivity> baseInjector, 
      Provider<HereBleDeviceProvider> deviceProviderProvider, 
      Provider<ToastManager> toastManagerProvider) {  
      return new DashboardActivity_MembersInjector(baseInjector, deviceProviderProvider, toastManagerProvider);
  }
}
