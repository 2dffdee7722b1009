/*
 * Injects a FilterCategoriesFragment by running the BaseFragment injector first and then setting
 * eventBus from the Bus provider; create builds the injector from those two dependencies.
 */
package com.melsazo.hereactivelistening.dashboard;

import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterCategoriesFragment_MembersInjector
    implements MembersInjector<FilterCategoriesFragment> {
  private final MembersInjector<BaseFragment> baseMembersInjector;

  private final Provider<Bus> busProvider;

  public FilterCategoriesFragment_MembersInjector(
      MembersInjector<BaseFragment> baseMembersInjector, Provider<Bus> busProvider) {
    // These asserts run only when assertions are enabled; otherwise a null dependency fails later,
    // when injectMembers uses it.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(FilterCategoriesFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before the subclass field, so BaseFragment's dependencies are
    // set by the time eventBus is.
    baseMembersInjector.injectMembers(instance);
    instance.eventBus = busProvider.get();
  }

  public static MembersInjector<FilterCategoriesFragment> create(
      MembersInjector<BaseFragment> baseMembersInjector, Provider<Bus> busProvider) {
    return new FilterCategoriesFragment_MembersInjector(baseMembersInjector, busProvider);
  }
}
