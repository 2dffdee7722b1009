/*
 * Binds and releases the toolbar of PairHereBleBudsActivity: bind finds the required view by id
 * and stores it, cast, on the activity, and unbind clears the field.
 */
package com.melsazo.hereactivelistening.pairing;

import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class PairHereBleBudsActivity$$ViewBinder<T extends com.melsazo.hereactivelistening.pairing.PairHereBleBudsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
