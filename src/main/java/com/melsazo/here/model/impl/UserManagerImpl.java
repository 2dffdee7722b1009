/*
 * Handles sign-up, sign-in, sign-out and password reset through Parse, and wraps the ParseUser
 * that Parse keeps signed in as a UserImpl cached in mCurrentUser. Each Parse callback first
 * converts its ParseException into a UserManagerException. It then reports the result to the
 * caller's callback, then to the delegate, then posts the event on the Otto bus. The delegate is
 * dereferenced in those callbacks, so setUserManagerDelegate must run before any sign-in, sign-up
 * or sign-out completes.
 */
package com.melsazo.here.model.impl;

import android.support.annotation.NonNull;

import com.melsazo.here.model.interfaces.IUser;
import com.melsazo.here.model.interfaces.IUserManager;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Implementation of the {@link com.melsazo.here.model.interfaces.IUserManager} protocol.
 */
public class UserManagerImpl implements IUserManager {

  private static final String TAG = UserManagerImpl.class.getSimpleName();
  
  private static final String PERSISTED_STATE_PATH = "UserManagerImplV1" ;

  private static final String PARSE_USER_ID_KEY = "userId";

  private IUserManagerDelegate mDelegate;

  public static boolean sDangerousAllowDemoUser = false;

  private Bus mBus;

  /**
   * Volatile because the sign-up callback writes it outside the synchronized methods.
   */
  private volatile IUser mCurrentUser;

  private IUser mLastCreatedUserImplInstance;
  
  @Inject
  public UserManagerImpl(Bus bus) {
    mBus = bus;
    // Called here so a user Parse kept signed in from the last run is wrapped from construction on.
    getCurrentUser();
  }

  @Override
  public synchronized IUser getCurrentUser() {
    // Null when nobody is signed in; the signed-in ParseUser is wrapped once.
    ParseUser parseUser = ParseUser.getCurrentUser();
    if (parseUser == null) {
      mCurrentUser = null;
    } else if (mCurrentUser == null || ((UserImpl) mCurrentUser).mParseUser != parseUser) {
      mCurrentUser = new UserImpl(parseUser);
    }
    return mCurrentUser; 
  }

  @Override
  public IUser createUser(@NonNull String fullName, @NonNull String email, @NonNull String password) {
    // Only builds the local user; nothing reaches Parse until it is passed to signUpUser.
    return new UserImpl(fullName, email, password);
  }

  @Override
  public synchronized void signOutCurrentUser(final SignOutCallback signOutCallback) {
    // Captured before logging out, so the event still names the user even though getCurrentUser
    // returns null afterwards.
    final IUser user = getCurrentUser();
    ParseUser.logOutInBackground(new LogOutCallback() {
      @Override
      public void done(ParseException e) {
        SignOutEvent event = new SignOutEvent(user, toUserManagerException(e));
        signOutCallback.onSignOut(user, event.mException);
        mDelegate.onUserSignOut(event);
        mBus.post(event);
      }
    });
  }

  /**
   * The user must be a UserImpl, normally one from createUser, because its ParseUser is reached
   * through a cast.
   */
  @Override
  public synchronized void signUpUser(final IUser user, final SignUpCallback signUpCallback) {
    ((UserImpl) user).mParseUser.signUpInBackground(new com.parse.SignUpCallback() {
      @Override
      public void done(ParseException e) {
        // The user signed up is the one Parse now keeps signed in.
        if (e == null) {
          mCurrentUser = user;
        }
        // On failure the event carries a null user together with the mapped exception.
        SignInEvent event = onSignIn(e == null ? (UserImpl) user : null, toUserManagerException(e));
        signUpCallback.onSignUp(event);
        mDelegate.onUserSignUp(new SignUpEvent(event.mUser, event.mException));
        mBus.post(event);
      }
    });
  }

  @Override
  public synchronized void signInUser(String email, String password, final SignInCallback signInCallback) {
    ParseUser.logInInBackground(email, password, new LogInCallback() {
      @Override
      public void done(ParseUser parseUser, ParseException e) {
        // On success getCurrentUser wraps the ParseUser that Parse has just signed in.
        SignInEvent event = onSignIn(e == null ? (UserImpl) getCurrentUser() : null, toUserManagerException(e));
        signInCallback.onSignIn(event);
        mDelegate.onUserSignIn(event);
        mBus.post(event);
      }
    });
  }

  @Override
  public void resetPassword(final String email, final ResetPasswordCallback resetPasswordCallback) {
    ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
      @Override
      public void done(ParseException e) {
        // The reset result goes only to the callback, not to the delegate or the bus.
        resetPasswordCallback.onPasswordReset(new PasswordResetEvent(email, toUserManagerException(e)));
      }
    });
  }

  /**
   * Maps Parse's error codes to the user manager's errors; null when there was no error.
   */
  static UserManagerException toUserManagerException(ParseException e) {
    if (e == null) {
      return null;
    }
    UserManagerError error;
    // For example, OBJECT_NOT_FOUND from a failed login becomes InvalidUsernameOrPassword, both
    // USERNAME_TAKEN and EMAIL_TAKEN become UserEmailTaken, and any unlisted code becomes
    // OtherError; the message and the original exception are kept.
    switch (e.getCode()) {
      case ParseException.OBJECT_NOT_FOUND:
        error = UserManagerError.InvalidUsernameOrPassword;
        break;
      case ParseException.USERNAME_TAKEN:
      case ParseException.EMAIL_TAKEN:
        error = UserManagerError.UserEmailTaken;
        break;
      case ParseException.CONNECTION_FAILED:
        error = UserManagerError.ConnectionFailed;
        break;
      case ParseException.INTERNAL_SERVER_ERROR:
        error = UserManagerError.InternalServerError;
        break;
      default:
        error = UserManagerError.OtherError;
    }
    return new UserManagerException(error, e.getMessage(), e);
  }

  void setPreviousSignedInUser(IUser previousSignedInUser) {
  }

  boolean isDifferentFromPreviouslySignedInUser(IUser currentUser) {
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
