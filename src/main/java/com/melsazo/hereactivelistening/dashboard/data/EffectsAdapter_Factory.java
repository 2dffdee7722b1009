/*
 * Builds EffectsAdapter instances. Each get call takes an IAppModel and a Bus from their
 * providers, passes them to the constructor, and runs the members injector on the result before
 * returning it. Every call therefore creates a new adapter.
 */
package com.melsazo.hereactivelistening.dashboard.data;

import com.melsazo.here.model.interfaces.IAppModel;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class EffectsAdapter_Factory implements Factory<EffectsAdapter> {
  private final MembersInjector<EffectsAdapter> membersInjector;
  private final Provider<IAppModel> appModelProvider;
  private final Provider<Bus> busProvider;

  public EffectsAdapter_Factory(
      MembersInjector<EffectsAdapter> membersInjector,
      Provider<IAppModel> appModelProvider, Provider<Bus> busProvider) {
    // These checks only run when JVM assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public EffectsAdapter get() {
    EffectsAdapter instance = new EffectsAdapter(appModelProvider.get(), busProvider.get());
    // Member injection runs after the constructor, so any field it sets replaces the value the
    // constructor assigned.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<EffectsAdapter> create(
      MembersInjector<EffectsAdapter> membersInjector,
      Provider<IAppModel> appModelProvider, Provider<Bus> busProvider) {
    return new EffectsAdapter_Factory(membersInjector, appModelProvider, busProvider);
  }
}
