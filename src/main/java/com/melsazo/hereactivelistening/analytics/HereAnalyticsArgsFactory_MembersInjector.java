/*
 * Sets the user-manager and app-model fields of an existing HereAnalyticsArgsFactory from two
 * providers. HereAnalyticsArgsFactory_Factory calls injectMembers right after construction, so the
 * fields are set before the instance is handed out.
 */
package com.melsazo.hereactivelistening.analytics;

import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IUserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HereAnalyticsArgsFactory_MembersInjector implements MembersInjector<HereAnalyticsArgsFactory> {
  private final Provider<IUserManager> mUserManagerProvider;
  private final Provider<IAppModel> mAppModelProvider;

  public HereAnalyticsArgsFactory_MembersInjector(
      Provider<IUserManager> mUserManagerProvider,
      Provider<IAppModel> mAppModelProvider) {
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mAppModelProvider != null;
    this.mAppModelProvider = mAppModelProvider;
  }

  @Override
  public void injectMembers(HereAnalyticsArgsFactory instance) {
    // Fails at once with a descriptive message rather than at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks both providers again, so whether injected instances are shared depends on how
    // the providers were bound.
    instance.mUserManager = mUserManagerProvider.get();
    instance.mAppModel = mAppModelProvider.get();
  }

  public static MembersInjector<HereAnalyticsArgsFactory> create(
      Provider<IUserManager> mUserManagerProvider,
      Provider<IAppModel> mAppModelProvider) {
    return new HereAnalyticsArgsFactory_MembersInjector(mUserManagerProvider, mAppModelProvider);
  }
}
