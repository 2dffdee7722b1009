/*
 * Binds the required recycler_view in OnboardingFiltersFragment's layout to mRecyclerView, casting
 * it to RecyclerView. unbind nulls the field so the fragment releases the view.
 */
package com.melsazo.hereactivelistening.welcome;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class OnboardingFiltersFragment$$ViewBinder<T extends OnboardingFiltersFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
