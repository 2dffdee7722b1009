/*
 * Binds the pairing fragment's three views by id. The animated ring and the static ring are stored
 * as plain views, and the status view is cast to its field type. Every lookup is required, and
 * unbind sets all three references to null.
 */
package com.melsazo.hereactivelistening.pairing;

import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class PairHereBleBudsFragment$$ViewBinder<T extends com.melsazo.hereactivelistening.pairing.PairHereBleBudsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pair_buds_animation, "field 'mAnimRing'");
    target.mAnimRing = view;
    view = finder.findRequiredView(source, R.id.pair_buds_static_ring, "field 'mStaticRing'");
    target.mStaticRing = view;
    view = finder.findRequiredView(source, R.id.pair_buds_status, "field 'mPairStatus'");
    target.mPairStatus = finder.castView(view, R.id.pair_buds_status, "field 'mPairStatus'");
  }

  @Override public void unbind(T target) {
    target.mAnimRing = null;
    target.mStaticRing = null;
    target.mPairStatus = null;
  }
}
