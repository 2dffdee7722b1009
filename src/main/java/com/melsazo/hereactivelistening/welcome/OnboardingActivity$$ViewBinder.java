/*
 * Wires OnboardingActivity's layout to its fields. bind looks up each required view by id, casts
 * it to the field's type and stores it, and attaches a debounced click listener that forwards
 * skip-button taps to onSkipClicked. unbind clears the same three fields so the activity no longer
 * holds those views.
 */
package com.melsazo.hereactivelistening.welcome;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class OnboardingActivity$$ViewBinder<T extends OnboardingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onboarding_pager_indicator, "field 'mPagerIndicators'");
    target.mPagerIndicators = finder.castView(view, R.id.onboarding_pager_indicator, "field 'mPagerIndicators'");
    view = finder.findRequiredView(source, R.id.onboarding_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.onboarding_pager, "field 'mViewPager'");
    // The skip button field is typed View, so no cast is needed before assigning it.
    view = finder.findRequiredView(source, R.id.onboardring_skip_button, "field 'mSkipButton' and method 'onSkipClicked'");
    target.mSkipButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSkipClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mPagerIndicators = null;
    target.mViewPager = null;
    target.mSkipButton = null;
  }
}
