/*
 * Contract for user accounts: creating a user object, signing it up, signing in and out, and
 * resetting passwords. Each of these actions reports through its own callback. An optional
 * delegate also hears sign-in, sign-up and sign-out. Results travel as event objects holding the
 * user and a UserManagerException, whose UserManagerError classifies the failure.
 */
package com.melsazo.here.model.interfaces;

import android.support.annotation.NonNull;

public interface IUserManager
{
    //Dev note: Events
    public class PasswordResetEvent
    {
        public final String mUsername;
        public final UserManagerException mException;

        public PasswordResetEvent(final String username, final UserManagerException exception)
        {
            this.mUsername = username;
            mException = exception;
        }
    }

    public class SignOutEvent
    {
        public final IUser mUser;
        public final UserManagerException mException;

        public SignOutEvent(final IUser user, final UserManagerException exception)
        {
            this.mUser = user;
            mException = exception;
        }
    }

    public class SignInEvent
    {
        public final IUser mUser; //Dev note: If Null then the sign in did not succeed.
        public final UserManagerException mException; //Dev Note : If non null, it contains an error.
        /**
         * This is a boxed Boolean, but the only constructor sets it from a primitive, so it is
         * never null.
         */
        public final Boolean mIsDifferentFromPreviousUser; // Dev note: If false then we signed in to the same record as the current user.

        public SignInEvent(final IUser user, final boolean isDifferentFromPreviousUser, final UserManagerException exception)
        {
            this.mUser = user;
            this.mIsDifferentFromPreviousUser = isDifferentFromPreviousUser;
            mException = exception;
        }
    }

    public class SignUpEvent
    {
        public final IUser mUser; //Dev note: If Null then the sign up did not succeed.
        public final UserManagerException mException; //Dev Note : If non null, it contains an error.
        public SignUpEvent(final IUser user, final UserManagerException exception)
        {
            this.mUser = user;
            mException = exception;
        }
    }

    //Dev note: Error handling
    public enum UserManagerError
    {
        /**
         * These are the failure categories stored in UserManagerException.mUserManagerError.
         */
        InternalServerError,
        InvalidUsernameOrPassword,
        ConnectionFailed,
        UserEmailTaken,
        OtherError
    }

    /**
     * A checked exception that always carries a UserManagerError, because every constructor sets
     * one together with a message, a cause or both.
     */
    public static class UserManagerException extends Exception
    {
        public final UserManagerError mUserManagerError;

        public UserManagerException(final UserManagerError error, final String message)
        {
            super(message);
            this.mUserManagerError = error;
        }

        public UserManagerException( final UserManagerError error, final String message, final Throwable throwable)
        {
            super(message, throwable);
            this.mUserManagerError = error;
        }

        public UserManagerException(final UserManagerError error, final Throwable throwable)
        {
            // With no message given, super(throwable) makes getMessage return the cause's
            // toString.
            super(throwable);
            this.mUserManagerError = error;
        }
    }

    //Dev note: Callback definitions.
    public interface SignInCallback
    {
        void onSignIn(SignInEvent signInEvent);
    }

    public interface SignOutCallback
    {
        /**
         * Unlike the other callbacks, this one receives the user and a plain Exception instead of
         * an event object.
         */
        void onSignOut(IUser user, Exception exception);
    }

    public interface SignUpCallback
    {
        void onSignUp(SignInEvent signInEvent);
    }

    public interface ResetPasswordCallback
    {
        void onPasswordReset(PasswordResetEvent passwordResetEvent);
    }

    /**
     * The listener set through setUserManagerDelegate; it is given the sign-in, sign-up and
     * sign-out results as events.
     */
    public interface IUserManagerDelegate {
        void onUserSignIn(SignInEvent signInEvent);
        void onUserSignUp(SignUpEvent signUpEvent);
        void onUserSignOut(SignOutEvent signOutEvent);
    }

    //Dev note: Interface

    IUser getCurrentUser();
    /**
     * Builds a user object from three required values; the result is the kind of IUser that
     * signUpUser takes.
     */
    IUser createUser(@NonNull String fullName, @NonNull String email, @NonNull String password);
    void signUpUser(IUser userToSignUp, SignUpCallback callback);
    void signInUser(String userIdentifier, String userPassword, SignInCallback callback);
    void signOutCurrentUser(SignOutCallback callback);
    void resetPassword(String userIdentifier, ResetPasswordCallback callback);
    void setUserManagerDelegate(IUserManagerDelegate delegate);
}
