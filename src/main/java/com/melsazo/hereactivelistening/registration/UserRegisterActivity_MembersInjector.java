/*
 * Fills the @Inject members of a UserRegisterActivity. injectMembers first runs the BaseActivity
 * injector for inherited members, then sets userManager from its provider. A null instance throws
 * NullPointerException, while null constructor arguments are caught only when assertions are
 * enabled. create is a static factory equivalent to the constructor.
 */
package com.melsazo.hereactivelistening.registration;

import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.infra.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserRegisterActivity_MembersInjector implements MembersInjector<UserRegisterActivity> {
  private final MembersInjector<BaseActivity> baseMembersInjector;
  private final Provider<IUserManager> userManagerProvider;

  public UserRegisterActivity_MembersInjector(
      MembersInjector<BaseActivity> baseMembersInjector,
      Provider<IUserManager> userManagerProvider) {
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public void injectMembers(UserRegisterActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector runs first so that inherited members are set before the subclass's own
    // field.
    baseMembersInjector.injectMembers(instance);
    instance.userManager = userManagerProvider.get();
  }

  public static MembersInjector<UserRegisterActivity> create(
      MembersInjector<BaseActivity> baseMembersInjector,
      Provider<IUserManager> userManagerProvider) {
    return new UserRegisterActivity_MembersInjector(baseMembersInjector, userManagerProvider);
  }
}
