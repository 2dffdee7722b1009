/*
 * Wires UserForgotPasswordActivity's reset button, email field and exit button to its fields and
 * handlers. Both buttons use DebouncingOnClickListener, which drops a click arriving right after
 * another, so a double tap does not start two resets. The email watcher forwards each text change
 * to onEmailChanged. unbind clears the two stored fields. The exit button is never stored; it only
 * gets a listener.
 */
package com.melsazo.hereactivelistening.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.HereEditText;

public class UserForgotPasswordActivity$$ViewBinder<T extends UserForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forgot_password_reset_button, "field 'mResetPasswordButton' and method 'onResetButtonClicked'");
    // The button is stored as a plain View without castView because the field is declared as View.
    target.mResetPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password_email_input, "field 'mEmailInput' and method 'onEmailChanged'");
    target.mEmailInput = finder.castView(view, R.id.forgot_password_email_input, "field 'mEmailInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEmailChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The description names only the method, since no field holds this view.
    view = finder.findRequiredView(source, R.id.forgot_password_exit_button, "method 'onExitClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mResetPasswordButton = null;
    target.mEmailInput = null;
  }
}
