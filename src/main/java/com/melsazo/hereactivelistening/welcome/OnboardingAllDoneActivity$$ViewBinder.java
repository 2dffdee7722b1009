/*
 * Connects the all-done layout's start button to OnboardingAllDoneActivity.onStartClicked through
 * a debounced click listener, so quick repeat taps collapse into one call. No field is bound,
 * which is why unbind has nothing to clear.
 */
package com.melsazo.hereactivelistening.welcome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class OnboardingAllDoneActivity$$ViewBinder<T extends OnboardingAllDoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onboarding_all_done_start_button, "method 'onStartClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
