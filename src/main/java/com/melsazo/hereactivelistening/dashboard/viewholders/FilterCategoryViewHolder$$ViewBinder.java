/*
 * Fills the five view fields of a FilterCategoryViewHolder from the views found under a source,
 * and clears those fields again on unbind.
 */
package com.melsazo.hereactivelistening.dashboard.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class FilterCategoryViewHolder$$ViewBinder<T extends FilterCategoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports a failure when the id is missing under the source, and the quoted
    // text names the field in that error, so a layout without category_label fails here rather
    // than leaving a null field.
    view = finder.findRequiredView(source, R.id.category_label, "field 'mCategoryLabel'");
    target.mCategoryLabel = finder.castView(view, R.id.category_label, "field 'mCategoryLabel'");
    view = finder.findRequiredView(source, R.id.filters_count_label, "field 'mFiltersCountLabel'");
    target.mFiltersCountLabel = finder.castView(view, R.id.filters_count_label, "field 'mFiltersCountLabel'");
    view = finder.findRequiredView(source, R.id.filter_item_container, "field 'mFilterPreviewContainer'");
    target.mFilterPreviewContainer = finder.castView(view, R.id.filter_item_container, "field 'mFilterPreviewContainer'");
    view = finder.findRequiredView(source, R.id.filter_category_more_button, "field 'mMoreArea'");
    // mMoreArea is declared as a plain View, so no cast step is needed.
    target.mMoreArea = view;
    view = finder.findRequiredView(source, R.id.filter_category_image, "field 'mFilterCategoryImage'");
    target.mFilterCategoryImage = finder.castView(view, R.id.filter_category_image, "field 'mFilterCategoryImage'");
  }

  /**
   * Nulls each field that bind set, so the holder no longer keeps references to those views.
   */
  @Override public void unbind(T target) {
    target.mCategoryLabel = null;
    target.mFiltersCountLabel = null;
    target.mFilterPreviewContainer = null;
    target.mMoreArea = null;
    target.mFilterCategoryImage = null;
  }
}
