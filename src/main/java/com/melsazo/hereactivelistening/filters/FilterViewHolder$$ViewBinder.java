/*
 * Assigns the filter row's animated widget and its name label from the views found under a source,
 * and clears both on unbind.
 */
package com.melsazo.hereactivelistening.filters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.widgets.FilterAnimWidget;

public class FilterViewHolder$$ViewBinder<T extends FilterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_widget, "field 'mFilterAnimWidget'");
    // The view is cast to FilterAnimWidget, so filter_widget must be of that type in the row
    // layout.
    target.mFilterAnimWidget = finder.castView(view, R.id.filter_widget, "field 'mFilterAnimWidget'");
    view = finder.findRequiredView(source, R.id.filter_name, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.filter_name, "field 'mNameTextView'");
  }

  /**
   * Nulls both fields, so the holder drops its references to the row's views.
   */
  @Override public void unbind(T target) {
    target.mFilterAnimWidget = null;
    target.mNameTextView = null;
  }
}
