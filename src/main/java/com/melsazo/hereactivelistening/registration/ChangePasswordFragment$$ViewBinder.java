/*
 * Connects a ChangePasswordFragment to its inflated layout. bind looks up the new-password and
 * confirmation fields, stores them on the target, and gives each a text watcher that forwards
 * every edit to the fragment's matching handler. unbind clears the two field references, so the
 * handlers can rely on the fields only between bind and unbind.
 */
package com.melsazo.hereactivelistening.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.HereEditText;

public class ChangePasswordFragment$$ViewBinder<T extends ChangePasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no view with this id,
    // so a renamed id shows up at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.change_pw_new_password, "field 'mPasswField' and method 'onPasswordTextChanged'");
    target.mPasswField = finder.castView(view, R.id.change_pw_new_password, "field 'mPasswField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasswordTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.change_pw_new_password_confirm, "field 'mPasswConfirmField' and method 'onPasswordConfirmTextChanged'");
    target.mPasswConfirmField = finder.castView(view, R.id.change_pw_new_password_confirm, "field 'mPasswConfirmField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPasswordConfirmTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mPasswField = null;
    target.mPasswConfirmField = null;
  }
}
