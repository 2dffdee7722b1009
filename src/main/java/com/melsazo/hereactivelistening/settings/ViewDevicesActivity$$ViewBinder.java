/*
 * Binds the device list's RecyclerView and the toolbar into ViewDevicesActivity via ButterKnife,
 * requiring both ids in the layout, and clears both fields on unbind.
 */
package com.melsazo.hereactivelistening.settings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class ViewDevicesActivity$$ViewBinder<T extends ViewDevicesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_buds_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.view_buds_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mToolbar = null;
  }
}
