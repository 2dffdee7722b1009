/*
 * Binds OnboardingEqFragment's mEqualizerWidget to the required live_eq_view in its layout,
 * casting it to the field's type. unbind sets the field back to null so the fragment drops the
 * view.
 */
package com.melsazo.hereactivelistening.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.EqualizerWidget;

public class OnboardingEqFragment$$ViewBinder<T extends OnboardingEqFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_eq_view, "field 'mEqualizerWidget'");
    target.mEqualizerWidget = finder.castView(view, R.id.live_eq_view, "field 'mEqualizerWidget'");
  }

  @Override
  public void unbind(T target) {
    target.mEqualizerWidget = null;
  }
}
