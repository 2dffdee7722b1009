package com.melsazo.here.model.impl;

import android.support.annotation.NonNull;

import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Implementation of the {@link com.melsazo.here.model.interfaces.IUserManager} protocol.
 */
public class UserManagerImpl implements IUserManager {

  private static final String TAG = UserManagerImpl.class.getSimpleName();
  
  /**
   * Archive path name. Changing it leaves any state saved under the old name unread.
   */
  private static final String PERSISTED_STATE_PATH = "UserManagerImplV1" ;

  private static final String PARSE_USER_ID_KEY = "userId";

  private IUserManagerDelegate mDelegate;

  public static boolean sDangerousAllowDemoUser = false;

  private Bus mBus;

  /**
   * Volatile as well as guarded by synchronized methods, so a read outside a lock still sees the
   * latest user.
   */
  private volatile IUser mCurrentUser;

  private IUser mLastCreatedUserImplInstance;
  
  @Inject
  public UserManagerImpl(Bus bus) {
    mBus = bus;
    // Called here so a current user exists from construction on.
    getCurrentUser();
  }

  @Override
  public synchronized IUser getCurrentUser() {
    // Lazily creates a user with empty fields, so this never returns null.
    if (mCurrentUser == null) {
      mCurrentUser = new SimpleUserImpl();
    }
    return mCurrentUser; 
  }

  @Override
  public IUser createUser(@NonNull String fullName, @NonNull String email, @NonNull String password) {
    // Its arguments are ignored; the result is always an empty SimpleUserImpl.
    return new SimpleUserImpl();
  }

  @Override
  public synchronized void signOutCurrentUser(final SignOutCallback signOutCallback) {
    // The callback is not invoked. The next getCurrentUser creates a new empty user.
    mCurrentUser = null;
  }

  @Override
  public synchronized void signUpUser(final IUser user, final SignUpCallback signUpCallback) {
  }

  @Override
  public synchronized void signInUser(String email, String password, final SignInCallback signInCallback) {
  }

  @Override
  public void resetPassword(String email, final ResetPasswordCallback resetPasswordCallback) {
  }

  void setPreviousSignedInUser(IUser previousSignedInUser) {
  }

  boolean isDifferentFromPreviouslySignedInUser(IUser currentUser) {
    // Always false, so every SignInEvent reports an unchanged user.
    return false;
  }
  
  @Override
  public void setUserManagerDelegate(IUserManagerDelegate delegate) {
    mDelegate = delegate;
  }
  
  /**
   * Creates the sign in event for the given user.
   */
  SignInEvent onSignIn(UserImpl signedInUser, UserManagerException exception) {
    return new SignInEvent(signedInUser, isDifferentFromPreviouslySignedInUser(signedInUser), exception);
  }
  
  void associateInstallationWithUser(IUser user) {
  }
  
}
