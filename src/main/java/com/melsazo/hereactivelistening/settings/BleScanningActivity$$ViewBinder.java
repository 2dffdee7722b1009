/*
 * Looks up the scan list and toolbar in the given source and assigns them to the activity's
 * fields; unbind clears both references so the activity stops holding the old views.
 */
package com.melsazo.hereactivelistening.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

// Generated code from Butter Knife. Do not modify!
public class BleScanningActivity$$ViewBinder<T extends BleScanningActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string names the target field in the error raised when the id is not in the
    // source.
    view = finder.findRequiredView(source, R.id.ble_scan_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.ble_scan_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mToolbar = null;
  }
}
