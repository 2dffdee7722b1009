/*
 * Fills the @Inject members of a UserSignInActivity. injectMembers runs the BaseActivity injector
 * first, then sets userManager from its provider. A null instance throws NullPointerException,
 * while null constructor arguments are caught only when assertions are enabled. create is a static
 * factory equivalent to the constructor.
 */
package com.melsazo.hereactivelistening.registration;

import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.infra.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserSignInActivity_MembersInjector implements MembersInjector<UserSignInActivity> {
  private final MembersInjector<BaseActivity> baseMembersInjector;
  private final Provider<IUserManager> userManagerProvider;

  public UserSignInActivity_MembersInjector(
      MembersInjector<BaseActivity> baseMembersInjector,
      Provider<IUserManager> userManagerProvider) {
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public void injectMembers(UserSignInActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited members are injected before the subclass field, matching the order of the
    // class hierarchy.
    baseMembersInjector.injectMembers(instance);
    instance.userManager = userManagerProvider.get();
  }

  public static MembersInjector<UserSignInActivity> create(
      MembersInjector<BaseActivity> baseMembersInjector,
      Provider<IUserManager> userManagerProvider) {
    return new UserSignInActivity_MembersInjector(baseMembersInjector, userManagerProvider);
  }
}
