/*
 * Wires the OTA debug screen's views to its fields and its two buttons to its click handlers,
 * using ButterKnife. bind finds each view by id in the source and casts it into the matching field
 * on the target. It then attaches debounced listeners that forward taps to onEnableOtaClick and
 * onDisableOtaClick. unbind clears the three view fields again.
 */
package com.melsazo.hereactivelistening.settings;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class HereBleDeviceOtaDebugActivity$$ViewBinder<T extends HereBleDeviceOtaDebugActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description when the id is absent, so each of these
    // ids must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.ota_debug_device_spinner, "field 'mDeviceSpinner'");
    target.mDeviceSpinner = finder.castView(view, R.id.ota_debug_device_spinner, "field 'mDeviceSpinner'");
    view = finder.findRequiredView(source, R.id.ota_debug_device_in_ota, "field 'mDeviceInOtaMode'");
    target.mDeviceInOtaMode = finder.castView(view, R.id.ota_debug_device_in_ota, "field 'mDeviceInOtaMode'");
    view = finder.findRequiredView(source, R.id.ota_debug_current_device, "field 'mDeviceName'");
    target.mDeviceName = finder.castView(view, R.id.ota_debug_current_device, "field 'mDeviceName'");
    view = finder.findRequiredView(source, R.id.ota_debug_enable_ota_mode, "method 'onEnableOtaClick'");
    // The debouncing listener drops rapid repeat taps, so a quick double tap makes one call to the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEnableOtaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ota_debug_disable_ota_mode, "method 'onDisableOtaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDisableOtaClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mDeviceSpinner = null;
    target.mDeviceInOtaMode = null;
    target.mDeviceName = null;
  }
}
