/*
 * A Dagger factory for FilterCategoriesAdapter. get() takes a fresh value from each of the three
 * providers, builds the adapter through its injected constructor, then runs the members injector
 * on it before returning it. Each get() call builds a new adapter, and create is a static shortcut
 * for the constructor.
 */
package com.melsazo.hereactivelistening.dashboard.data;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.dashboard.presenters.FilterItemPresenter;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterCategoriesAdapter_Factory implements Factory<FilterCategoriesAdapter> {
  private final MembersInjector<FilterCategoriesAdapter> membersInjector;
  private final Provider<IAppModel> appModelProvider;
  private final Provider<FilterCategoriesAdapter.FilterCategoryHandler> categoryHandlerProvider;
  private final Provider<FilterItemPresenter.FilterItemHandler> filterItemHandlerProvider;

  public FilterCategoriesAdapter_Factory(
      MembersInjector<FilterCategoriesAdapter> membersInjector,
      Provider<IAppModel> appModelProvider,
      Provider<FilterCategoriesAdapter.FilterCategoryHandler> categoryHandlerProvider,
      Provider<FilterItemPresenter.FilterItemHandler> filterItemHandlerProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later, inside get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert appModelProvider != null;
    this.appModelProvider = appModelProvider;
    assert categoryHandlerProvider != null;
    this.categoryHandlerProvider = categoryHandlerProvider;
    assert filterItemHandlerProvider != null;
    this.filterItemHandlerProvider = filterItemHandlerProvider;
  }

  @Override
  public FilterCategoriesAdapter get() {
    FilterCategoriesAdapter instance = new FilterCategoriesAdapter(
        appModelProvider.get(), categoryHandlerProvider.get(), filterItemHandlerProvider.get());
    // Member injection happens after the constructor, so anything it sets is not yet available
    // during the constructor's call to refreshCategories.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<FilterCategoriesAdapter> create(
      MembersInjector<FilterCategoriesAdapter> membersInjector,
      Provider<IAppModel> appModelProvider,
      Provider<FilterCategoriesAdapter.FilterCategoryHandler> categoryHandlerProvider,
      Provider<FilterItemPresenter.FilterItemHandler> filterItemHandlerProvider) {
    return new FilterCategoriesAdapter_Factory(
        membersInjector, appModelProvider, categoryHandlerProvider, filterItemHandlerProvider);
  }
}
