/*
 * Binds and releases the title view of the first-time pairing screen: bind looks up the required
 * view by id, casts it and stores it on the activity, and unbind clears that reference.
 */
package com.melsazo.hereactivelistening.pairing;

import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class FirstTimePairingActivity$$ViewBinder<T extends com.melsazo.hereactivelistening.pairing.FirstTimePairingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.first_time_pair_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.first_time_pair_title, "field 'mTitleText'");
  }

  @Override public void unbind(T target) {
    target.mTitleText = null;
  }
}
