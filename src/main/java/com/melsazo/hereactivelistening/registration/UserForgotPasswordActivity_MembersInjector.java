/*
 * Fills UserForgotPasswordActivity's injected field. create only wraps the constructor.
 */
package com.melsazo.hereactivelistening.registration;

import com.melsazo.here.model.interfaces.IUserManager;
import com.melsazo.hereactivelistening.infra.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills userManager from its provider after the BaseActivity members.
 */
public final class UserForgotPasswordActivity_MembersInjector implements MembersInjector<UserForgotPasswordActivity> {
  private final MembersInjector<BaseActivity> baseMembersInjector;

  private final Provider<IUserManager> userManagerProvider;

  public UserForgotPasswordActivity_MembersInjector(
      MembersInjector<BaseActivity> baseMembersInjector, 
      Provider<IUserManager> userManagerProvider) {
    // These asserts run only when assertions are enabled, so otherwise a null argument gets
    // through until it is used.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public void injectMembers(UserForgotPasswordActivity instance) {
    // Null is rejected explicitly because assertions may be off and the base injector would
    // otherwise receive null.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseMembersInjector.injectMembers(instance);
    // get is called on every injection, so whether activities share one manager depends on the
    // provider's scope.
    instance.userManager = userManagerProvider.get();
  }

  public static MembersInjector<UserForgotPasswordActivity> create(
      MembersInjector<BaseActivity> baseMembersInjector, 
      Provider<IUserManager> userManagerProvider) {
    return new UserForgotPasswordActivity_MembersInjector(baseMembersInjector, userManagerProvider);
  }
}
