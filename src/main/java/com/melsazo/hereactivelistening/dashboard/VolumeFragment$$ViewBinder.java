/*
 * Connects a VolumeFragment to its inflated layout. bind looks up four views by id, casts each one
 * to the type of its field and stores it. It also hooks the high-dB switch so that every checked
 * change calls the fragment's onCheckedChanged. unbind clears the four fields.
 */
package com.melsazo.hereactivelistening.dashboard;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class VolumeFragment$$ViewBinder<T extends VolumeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the description string names
    // the field in that failure.
    view = finder.findRequiredView(source, R.id.volume_control, "field 'mVolumeControl'");
    target.mVolumeControl = finder.castView(view, R.id.volume_control, "field 'mVolumeControl'");
    view = finder.findRequiredView(source, R.id.volume_value, "field 'mVolumeValue'");
    target.mVolumeValue = finder.castView(view, R.id.volume_value, "field 'mVolumeValue'");
    view = finder.findRequiredView(source, R.id.volume_value_sign, "field 'mVolumeValueSign'");
    target.mVolumeValueSign = finder.castView(view, R.id.volume_value_sign, "field 'mVolumeValueSign'");
    view = finder.findRequiredView(source, R.id.hi_db_switch, "field 'mHighDbSwitch' and method 'onCheckedChanged'");
    target.mHighDbSwitch = finder.castView(view, R.id.hi_db_switch, "field 'mHighDbSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(isChecked);
      }
    });
  }

  /**
   * Only the field references are cleared; the listener set on the switch in bind stays attached
   * to that view.
   */
  @Override public void unbind(T target) {
    target.mVolumeControl = null;
    target.mVolumeValue = null;
    target.mVolumeValueSign = null;
    target.mHighDbSwitch = null;
  }
}
