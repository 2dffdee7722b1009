/*
 * Connects ShareLogsActivity's views to its fields: bind finds the toolbar, share button, progress
 * bar and description field by id, casts each one to its field's type, and wires the share button
 * to onShareLogsClicked. unbind nulls the four fields. If any view is missing, bind fails with an
 * error that names the field.
 */
package com.melsazo.hereactivelistening.settings.logs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class ShareLogsActivity$$ViewBinder<T extends ShareLogsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.share_logs_button, "field 'mShareLogsButton' and method 'onShareLogsClicked'");
    target.mShareLogsButton = finder.castView(view, R.id.share_logs_button, "field 'mShareLogsButton'");
    // The debouncing listener ignores rapid repeat clicks, so a fast double tap starts only one
    // log dump.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareLogsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.share_logs_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.share_logs_progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.share_logs_description, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.share_logs_description, "field 'mDescriptionText'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mShareLogsButton = null;
    target.mProgressBar = null;
    target.mDescriptionText = null;
  }
}
