/*
 * Connects an EffectListItem to its child views. bind finds the required icon and label by id in
 * the given source and casts them into the item's fields, and unbind sets both fields back to
 * null.
 */
package com.melsazo.hereactivelistening.widgets;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class EffectListItem$$ViewBinder<T extends com.melsazo.hereactivelistening.widgets.EffectListItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mEffectIcon = finder.castView(finder.findRequiredView(source, R.id.effectIcon, "field 'mEffectIcon'"), R.id.effectIcon, "field 'mEffectIcon'");
    target.mEffectLabel = finder.castView(finder.findRequiredView(source, R.id.effectLabel, "field 'mEffectLabel'"), R.id.effectLabel, "field 'mEffectLabel'");
  }

  @Override public void unbind(T target) {
    target.mEffectIcon = null;
    target.mEffectLabel = null;
  }
}
