/*
 * Binds the crop screen: finds the crop view and the done button by id, stores them on the
 * activity's fields, and routes done clicks to onDoneClicked. unbind clears both fields but leaves
 * the click listener on the button.
 */
package com.melsazo.hereactivelistening.profile;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;
import com.theartofdev.edmodo.cropper.CropImageView;

// Generated code from Butter Knife. Do not modify!
public class ProfileImageCropActivity$$ViewBinder<T extends ProfileImageCropActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.crop_image_view, "field 'mCropImageView'");
    target.mCropImageView = finder.castView(view, R.id.crop_image_view, "field 'mCropImageView'");
    view = finder.findRequiredView(source, R.id.crop_image_done_button, "field 'mDoneButton' and method 'onDoneClicked'");
    target.mDoneButton = finder.castView(view, R.id.crop_image_done_button, "field 'mDoneButton'");
    // Debounced so that rapid repeated taps do not start several crop requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDoneClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mCropImageView = null;
    target.mDoneButton = null;
  }
}
