/*
 * Assigns the six views FilterListFragment needs from the views found under a source, and clears
 * them on unbind; any missing id stops binding with an error that names the field.
 */
package com.melsazo.hereactivelistening.filters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.HereCollapsingToolbarLayout;

public class FilterListFragment$$ViewBinder<T extends FilterListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.transition_above, "field 'mTransitionAbove'");
    // transition_above is kept as a plain View; it only needs a transition name and its layout,
    // with no type-specific calls.
    target.mTransitionAbove = view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'");
    target.mCollapsingToolbarLayout = finder.castView(view, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'mBackdropImage'");
    target.mBackdropImage = finder.castView(view, R.id.backdrop, "field 'mBackdropImage'");
    // dummyBackdrop is the second image that the fragment fades out once the enter transition
    // ends.
    view = finder.findRequiredView(source, R.id.dummyBackdrop, "field 'mDummyBackdrop'");
    target.mDummyBackdrop = finder.castView(view, R.id.dummyBackdrop, "field 'mDummyBackdrop'");
  }

  /**
   * Clears the same six fields that bind set, so the fragment stops holding references to the
   * views after unbind.
   */
  @Override public void unbind(T target) {
    target.mTransitionAbove = null;
    target.mRecyclerView = null;
    target.mToolbar = null;
    target.mCollapsingToolbarLayout = null;
    target.mBackdropImage = null;
    target.mDummyBackdrop = null;
  }
}
