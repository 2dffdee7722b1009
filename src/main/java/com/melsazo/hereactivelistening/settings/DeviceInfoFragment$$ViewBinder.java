/*
 * Connects the device info layout to the fragment: six views are assigned to its fields and four
 * views get click listeners that call the matching handlers. The firmware version area is both a
 * field and a click target. unbind clears only the fields; the listeners stay on the views and
 * keep a reference to the fragment through target.
 */
package com.melsazo.hereactivelistening.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

// Generated code from Butter Knife. Do not modify!
public class DeviceInfoFragment$$ViewBinder<T extends DeviceInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_info_name_text, "field 'mDeviceName'");
    target.mDeviceName = finder.castView(view, R.id.device_info_name_text, "field 'mDeviceName'");
    view = finder.findRequiredView(source, R.id.device_info_serial_number_text, "field 'mDeviceSerialNumber'");
    target.mDeviceSerialNumber = finder.castView(view, R.id.device_info_serial_number_text, "field 'mDeviceSerialNumber'");
    view = finder.findRequiredView(source, R.id.device_info_firmware_version_text, "field 'mDeviceFirmwareVersion'");
    target.mDeviceFirmwareVersion = finder.castView(view, R.id.device_info_firmware_version_text, "field 'mDeviceFirmwareVersion'");
    // The description names both the field and the method, so a missing view reports every binding
    // that needed it.
    view = finder.findRequiredView(source, R.id.device_info_firmware_version_area, "field 'mFirmwareVersionArea' and method 'onFirmwareVersionAreaClicked'");
    target.mFirmwareVersionArea = view;
    // Each tap here counts toward the fragment's five-tap transmission toggle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFirmwareVersionAreaClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_info_hardware_version_text, "field 'mDeviceHardwareVersion'");
    target.mDeviceHardwareVersion = finder.castView(view, R.id.device_info_hardware_version_text, "field 'mDeviceHardwareVersion'");
    view = finder.findRequiredView(source, R.id.device_info_hardware_version_area, "field 'mDeviceHardwareVersionArea'");
    target.mDeviceHardwareVersionArea = view;
    // The three buttons below are looked up only to attach listeners, so they have no field and
    // nothing to clear in unbind.
    view = finder.findRequiredView(source, R.id.device_info_forget_button, "method 'onForgetClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForgetClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_info_reset_button, "method 'onResetClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onResetClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.device_info_restore_factory_button, "method 'onFactoryRestoreClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFactoryRestoreClicked();
      }
    });
  }

  /**
   * Nulling the fields lets the fragment drop its references to the old views.
   */
  @Override public void unbind(T target) {
    target.mDeviceName = null;
    target.mDeviceSerialNumber = null;
    target.mDeviceFirmwareVersion = null;
    target.mFirmwareVersionArea = null;
    target.mDeviceHardwareVersion = null;
    target.mDeviceHardwareVersionArea = null;
  }
}
