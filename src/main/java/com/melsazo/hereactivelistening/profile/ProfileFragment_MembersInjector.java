/*
 * Fills ProfileFragment's @Inject fields. The base-class injector first handles BaseFragment's
 * members, then each provider supplies one field. The providers are called on every injectMembers,
 * so whether instances are shared depends on how each provider is scoped.
 */
package com.melsazo.hereactivelistening.profile;

import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final MembersInjector<BaseFragment> baseMembersInjector;
  private final Provider<IDopplerPreferencesManager> preferencesManagerProvider;
  private final Provider<IUserManager> userManagerProvider;

  public ProfileFragment_MembersInjector(
      MembersInjector<BaseFragment> baseMembersInjector,
      Provider<IDopplerPreferencesManager> preferencesManagerProvider,
      Provider<IUserManager> userManagerProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider surfaces
    // later as a NullPointerException inside injectMembers.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert preferencesManagerProvider != null;
    this.preferencesManagerProvider = preferencesManagerProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's own fields.
    baseMembersInjector.injectMembers(instance);
    instance.preferencesManager = preferencesManagerProvider.get();
    instance.userManager = userManagerProvider.get();
  }

  /**
   * Static factory that builds the same injector as the constructor from the same three arguments.
   */
  public static MembersInjector<ProfileFragment> create(
      MembersInjector<BaseFragment> baseMembersInjector,
      Provider<IDopplerPreferencesManager> preferencesManagerProvider,
      Provider<IUserManager> userManagerProvider) {
    return new ProfileFragment_MembersInjector(
        baseMembersInjector, preferencesManagerProvider, userManagerProvider);
  }
}
