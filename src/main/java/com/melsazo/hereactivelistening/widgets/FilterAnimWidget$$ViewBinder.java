/*
 * Connects a FilterAnimWidget to its inflated children. bind looks up the required GIF image and
 * text views by id in the source and casts them into the widget's fields, and unbind clears both
 * fields to null.
 */
package com.melsazo.hereactivelistening.widgets;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class FilterAnimWidget$$ViewBinder<T extends com.melsazo.hereactivelistening.widgets.FilterAnimWidget> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mGifImageView = finder.castView(finder.findRequiredView(source, R.id.filter_widget_image, "field 'mGifImageView'"), R.id.filter_widget_image, "field 'mGifImageView'");
    target.mTextView = finder.castView(finder.findRequiredView(source, R.id.filter_widget_text, "field 'mTextView'"), R.id.filter_widget_text, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mGifImageView = null;
    target.mTextView = null;
  }
}
