/*
 * Dagger injector for SettingsFragment. It runs the PreferenceFragment supertype injector first,
 * then sets appModel, preferencesManager and toastStateManager, each from its own provider. create
 * is the factory entry point. The constructor's null checks are Java asserts, so they run only
 * when assertions are enabled.
 */
package com.melsazo.hereactivelistening.settings;

import android.preference.PreferenceFragment;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.melsazo.hereactivelistening.toasts.ToastStateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  /**
   * Handles any injectable members declared above SettingsFragment in its class hierarchy.
   */
  private final MembersInjector<PreferenceFragment> supertypeInjector;
  private final Provider<IAppModel> appModelProvider;
  private final Provider<IDopplerPreferencesManager> preferencesManagerProvider;
  private final Provider<ToastStateManager> toastStateManagerProvider;

  public SettingsFragment_MembersInjector(
      MembersInjector<PreferenceFragment> supertypeInjector,
      Provider<IAppModel> appModelProvider,
      Provider<IDopplerPreferencesManager> preferencesManagerProvider,
      Provider<ToastStateManager> toastStateManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert preferencesManagerProvider != null;
    this.preferencesManagerProvider = preferencesManagerProvider;
    assert toastStateManagerProvider != null;
    this.toastStateManagerProvider = toastStateManagerProvider;
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype first, then the three fields in declaration order; each get() runs once per
    // injection, so instance sharing follows each provider's scope.
    supertypeInjector.injectMembers(instance);
    instance.appModel = appModelProvider.get();
    instance.preferencesManager = preferencesManagerProvider.get();
    instance.toastStateManager = toastStateManagerProvider.get();
  }

  public static MembersInjector<SettingsFragment> create(
      MembersInjector<PreferenceFragment> supertypeInjector,
      Provider<IAppModel> appModelProvider,
      Provider<IDopplerPreferencesManager> preferencesManagerProvider,
      Provider<ToastStateManager> toastStateManagerProvider) {
    return new SettingsFragment_MembersInjector(
        supertypeInjector,
        appModelProvider,
        preferencesManagerProvider,
        toastStateManagerProvider);
  }
}
