/*
 * Binds UserChangePasswordActivity's mToolbar to the view with id toolbar. Binding fails if the
 * layout lacks that view, and unbind clears the reference.
 */
package com.melsazo.hereactivelistening.registration;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class UserChangePasswordActivity$$ViewBinder<T extends UserChangePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
  }
}
