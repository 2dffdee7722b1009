/*
 * Connects the registration layout to a UserRegisterActivity. bind looks up each required view by
 * id, stores it in the activity's field, and forwards text, check and click events to the
 * activity's handler methods. unbind later clears the stored view fields. The local view variable
 * is reused for every lookup, so each listener is attached to the view just found before the next
 * lookup replaces it.
 */
package com.melsazo.hereactivelistening.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class UserRegisterActivity$$ViewBinder<T extends com.melsazo.hereactivelistening.registration.UserRegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the handler, so ButterKnife's error for a
    // missing view can point at them. castView on the next line converts the view to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.register_email, "field 'mEmailInput' and method 'onEmailTextChanged'");
    target.mEmailInput = finder.castView(view, R.id.register_email, "field 'mEmailInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.register_full_name, "field 'mFullNameInput' and method 'onFullNameChanged'");
    target.mFullNameInput = finder.castView(view, R.id.register_full_name, "field 'mFullNameInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onFullNameChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.register_password, "field 'mPasswordInput' and method 'onPasswordTextChanged'");
    target.mPasswordInput = finder.castView(view, R.id.register_password, "field 'mPasswordInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    // The checkbox passes only its new checked state (p1) on to onChecked; the CompoundButton
    // argument is dropped.
    view = finder.findRequiredView(source, R.id.register_tos_checkbox, "field 'mTosCheckBox' and method 'onChecked'");
    target.mTosCheckBox = finder.castView(view, R.id.register_tos_checkbox, "field 'mTosCheckBox'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onChecked(p1);
        }
      });
    // The terms label is stored but gets no listener here; the activity adds its clickable span
    // itself.
    target.mTosLabel = finder.castView(finder.findRequiredView(source, R.id.register_tos_label, "field 'mTosLabel'"), R.id.register_tos_label, "field 'mTosLabel'");
    // The register button field is a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'onRegisterClicked'");
    target.mRegisterButton = view;
    // DebouncingOnClickListener collapses rapid repeated taps into one doClick, so a double tap
    // does not submit twice in a row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onRegisterClicked(p0);
        }
      });
    // This button has no field in the activity; only its click is bound, and the clicked View is
    // not passed on.
    view = finder.findRequiredView(source, R.id.register_existing_user_button, "method 'onExistingUserClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onExistingUserClick();
        }
      });
  }

  /**
   * Nulls the six stored view fields; the listeners attached in bind remain on the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.mEmailInput = null;
    target.mFullNameInput = null;
    target.mPasswordInput = null;
    target.mTosCheckBox = null;
    target.mTosLabel = null;
    target.mRegisterButton = null;
  }
}
