/*
 * Binds the retry-pairing fragment's four view fields to the views with matching ids in the given
 * source, and nulls them again on unbind. The help view is both a field and a click target that
 * calls the fragment's onHelpClicked.
 */
package com.melsazo.hereactivelistening.pairing;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class RetryPairHereBleBudsFragment$$ViewBinder<T extends RetryPairHereBleBudsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method that need this view, so a missing id
    // produces an error that points at them.
    view = finder.findRequiredView(source, R.id.retry_pair_buds_help_button, "field 'mHelpText' and method 'onHelpClicked'");
    target.mHelpText = finder.castView(view, R.id.retry_pair_buds_help_button, "field 'mHelpText'");
    // Butter Knife's debouncing listener drops a click that comes right after another one, so one
    // quick double tap opens help once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onHelpClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.retry_pair_buds_message, "field 'mRetryMessage'");
    target.mRetryMessage = finder.castView(view, R.id.retry_pair_buds_message, "field 'mRetryMessage'");
    view = finder.findRequiredView(source, R.id.retry_pair_buds_action_button, "field 'mActionButton'");
    target.mActionButton = finder.castView(view, R.id.retry_pair_buds_action_button, "field 'mActionButton'");
    view = finder.findRequiredView(source, R.id.retry_pair_buds_instructions, "field 'mInstructionsText'");
    target.mInstructionsText = finder.castView(view, R.id.retry_pair_buds_instructions, "field 'mInstructionsText'");
  }

  /**
   * Nulling the fields stops the fragment from holding views after they are torn down; code that
   * runs later must not touch them.
   */
  @Override public void unbind(T target) {
    target.mHelpText = null;
    target.mRetryMessage = null;
    target.mActionButton = null;
    target.mInstructionsText = null;
  }
}
