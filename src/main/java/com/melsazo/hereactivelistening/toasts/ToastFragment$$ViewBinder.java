/*
 * Connects ToastFragment's message text and action button to its fields and routes action button
 * clicks to onToastActionButtonClicked; unbind nulls both fields. If either view is missing from
 * the layout, bind fails with an error that names the field.
 */
package com.melsazo.hereactivelistening.toasts;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class ToastFragment$$ViewBinder<T extends ToastFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toast_user_message, "field 'mUserMessage'");
    target.mUserMessage = finder.castView(view, R.id.toast_user_message, "field 'mUserMessage'");
    view = finder.findRequiredView(source, R.id.toast_action_text_button, "field 'mActionButton' and method 'onToastActionButtonClicked'");
    target.mActionButton = finder.castView(view, R.id.toast_action_text_button, "field 'mActionButton'");
    // The debouncing listener ignores rapid repeat taps, so one tap triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToastActionButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mUserMessage = null;
    target.mActionButton = null;
  }
}
