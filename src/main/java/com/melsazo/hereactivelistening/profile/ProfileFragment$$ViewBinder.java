/*
 * Binds the profile fragment's views and listeners. bind looks up each required view by id in the
 * source, stores it on the target's fields, and attaches text-change and click listeners that call
 * back into the target. unbind clears only the stored view fields; the listeners attached in bind
 * stay on the views.
 */
package com.melsazo.hereactivelistening.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.HereEditText;
import com.flipboard.bottomsheet.BottomSheetLayout;

// Generated code from Butter Knife. Do not modify!
public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not found, and the quoted description names the field
    // or method in that error.
    view = finder.findRequiredView(source, R.id.profile_input_email, "field 'mInputEmail'");
    target.mInputEmail = finder.castView(view, R.id.profile_input_email, "field 'mInputEmail'");
    view = finder.findRequiredView(source, R.id.profile_input_name, "field 'mInputName' and method 'onTextChanged'");
    target.mInputName = finder.castView(view, R.id.profile_input_name, "field 'mInputName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    // The change-password area is stored as a plain View without a cast, since only its click
    // handling is used.
    view = finder.findRequiredView(source, R.id.profile_change_password, "field 'mChangePasswordArea' and method 'onChangePasswordClicked'");
    target.mChangePasswordArea = view;
    // The debouncing listener drops quickly repeated taps, so the handler is not invoked twice for
    // one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangePasswordClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_user_image, "field 'mUserImage' and method 'onImageClicked'");
    target.mUserImage = finder.castView(view, R.id.profile_user_image, "field 'mUserImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_change_image, "field 'mChangeImageView'");
    target.mChangeImageView = view;
    view = finder.findRequiredView(source, R.id.bottomsheet, "field 'mBottomSheetLayout'");
    target.mBottomSheetLayout = finder.castView(view, R.id.bottomsheet, "field 'mBottomSheetLayout'");
    // The exit and logout buttons are looked up only to attach click listeners; no field holds
    // them, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.profile_exit_button, "method 'onExitClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExitClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_logout_button, "method 'onLogoutClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLogoutClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mInputEmail = null;
    target.mInputName = null;
    target.mChangePasswordArea = null;
    target.mUserImage = null;
    target.mChangeImageView = null;
    target.mBottomSheetLayout = null;
  }
}
