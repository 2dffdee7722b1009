/*
 * Binds the view with id effects_selector to mEffectsView and the view with id live_eq_view to
 * mEqualizerWidget, requiring both and casting each to its field's type. unbind clears both
 * fields.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.EqualizerWidget;

public class LiveEQFragment$$ViewBinder<T extends LiveEQFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.effects_selector, "field 'mEffectsView'");
    target.mEffectsView = finder.castView(view, R.id.effects_selector, "field 'mEffectsView'");
    view = finder.findRequiredView(source, R.id.live_eq_view, "field 'mEqualizerWidget'");
    target.mEqualizerWidget = finder.castView(view, R.id.live_eq_view, "field 'mEqualizerWidget'");
  }

  /**
   * Clearing both references lets the fragment be kept without holding on to the destroyed layout.
   */
  @Override public void unbind(T target) {
    target.mEffectsView = null;
    target.mEqualizerWidget = null;
  }
}
