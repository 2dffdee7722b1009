/*
 * Binds the sign-in layout to a UserSignInActivity. The sign-in button, both inputs and both
 * labels are looked up by id and stored in the activity's fields. The button's click goes to
 * onSignInButtonClick, and each input's text changes go to onEmailChanged or onPasswordChanged.
 * unbind clears the five stored fields.
 */
package com.melsazo.hereactivelistening.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class UserSignInActivity$$ViewBinder<T extends com.melsazo.hereactivelistening.registration.UserSignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.signin_button, "field 'mSignInButton' and method 'onSignInButtonClick'");
    target.mSignInButton = view;
    // The debouncing listener collapses rapid repeated taps. The clicked View is not passed on
    // because onSignInButtonClick takes no arguments.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSignInButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.signin_email_input, "field 'mEmailInput' and method 'onEmailChanged'");
    target.mEmailInput = finder.castView(view, R.id.signin_email_input, "field 'mEmailInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.signin_password_input, "field 'mPasswordInput' and method 'onPasswordChanged'");
    target.mPasswordInput = finder.castView(view, R.id.signin_password_input, "field 'mPasswordInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    // Both labels are stored without listeners here; the activity attaches clickable spans to them
    // in onCreateEx.
    target.mNewUserLabel = finder.castView(finder.findRequiredView(source, R.id.signin_new_user_label, "field 'mNewUserLabel'"), R.id.signin_new_user_label, "field 'mNewUserLabel'");
    target.mForgotPasswordLabel = finder.castView(finder.findRequiredView(source, R.id.signin_forgot_password_button, "field 'mForgotPasswordLabel'"), R.id.signin_forgot_password_button, "field 'mForgotPasswordLabel'");
  }

  @Override
  public void unbind(T target) {
    target.mSignInButton = null;
    target.mEmailInput = null;
    target.mPasswordInput = null;
    target.mNewUserLabel = null;
    target.mForgotPasswordLabel = null;
  }
}
