/*
 * Binds the view with id filters_list to the fragment's mRecyclerView, failing if that view is
 * missing or of the wrong type, and sets the field back to null on unbind so no view outlives the
 * layout.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class FilterCategoriesFragment$$ViewBinder<T extends FilterCategoriesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing or miscast view can be traced to
    // mRecyclerView.
    view = finder.findRequiredView(source, R.id.filters_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.filters_list, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
