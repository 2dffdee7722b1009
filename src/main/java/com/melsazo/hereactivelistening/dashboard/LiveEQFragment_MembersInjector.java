/*
 * Fills the injectable fields of a LiveEQFragment. The base-class injector runs first, and then an
 * EffectsAdapter and a ToastManager are taken from their providers and written straight into the
 * fragment's fields. The providers are kept for the injector's lifetime and queried again on each
 * injectMembers call.
 */
package com.melsazo.hereactivelistening.dashboard;

import com.melsazo.hereactivelistening.dashboard.data.EffectsAdapter;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.toasts.ToastManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveEQFragment_MembersInjector implements MembersInjector<LiveEQFragment> {
  private final MembersInjector<BaseFragment> baseInjector;
  private final Provider<EffectsAdapter> effectsAdapterProvider;
  private final Provider<ToastManager> toastManagerProvider;

  public LiveEQFragment_MembersInjector(
      MembersInjector<BaseFragment> baseInjector,
      Provider<EffectsAdapter> effectsAdapterProvider, Provider<ToastManager> toastManagerProvider) {
    // These asserts only run when JVM assertions are enabled. Otherwise a null provider is stored
    // and fails later, at the first injectMembers call.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert effectsAdapterProvider != null;
    this.effectsAdapterProvider = effectsAdapterProvider;
    assert toastManagerProvider != null;
    this.toastManagerProvider = toastManagerProvider;
  }

  @Override
  public void injectMembers(LiveEQFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are set before this class's own fields, so whatever BaseFragment receives
    // is already in place when the adapter and toast manager are assigned.
    baseInjector.injectMembers(instance);
    instance.effectsAdapter = effectsAdapterProvider.get();
    instance.toastManager = toastManagerProvider.get();
  }

  public static MembersInjector<LiveEQFragment> create(MembersInjector<BaseFragment> baseInjector,
      Provider<EffectsAdapter> effectsAdapterProvider, Provider<ToastManager> toastManagerProvider) {
    return new LiveEQFragment_MembersInjector(baseInjector, effectsAdapterProvider, toastManagerProvider);
  }
}
