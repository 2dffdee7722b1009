package com.melsazo.hereactivelistening.welcome;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

/**
 * Binds the ready button field and its click. Debouncing drops repeat taps, so finish is requested
 * once per burst.
 */
public class OnboardingGetReadyActivity$$ViewBinder<T extends OnboardingGetReadyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onboarding_im_ready_button, "field 'mImReadyButton' and method 'onImReadyClicked'");
    target.mImReadyButton = finder.castView(view, R.id.onboarding_im_ready_button, "field 'mImReadyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onImReadyClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears the button reference after teardown. The click listener stays on the view.
    target.mImReadyButton = null;
  }
}
