/*
 * Connects a device row's views to a DeviceViewHolder's fields: bind looks up the indicator, name
 * and info views in the row by id and assigns them, and unbind nulls the same three fields. If a
 * required view is missing, bind fails with an error that names the field.
 */
package com.melsazo.hereactivelistening.settings.devices;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class DeviceAdapter$DeviceViewHolder$$ViewBinder<T extends DeviceAdapter.DeviceViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_list_item_connected_indicator, "field 'mDeviceConnectedIndicator'");
    target.mDeviceConnectedIndicator = view;
    view = finder.findRequiredView(source, R.id.device_list_item_name, "field 'mDeviceName'");
    target.mDeviceName = finder.castView(view, R.id.device_list_item_name, "field 'mDeviceName'");
    view = finder.findRequiredView(source, R.id.device_list_item_info, "field 'mMoreInfoView'");
    target.mMoreInfoView = view;
  }

  /**
   * Clearing the fields lets the holder drop its view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mDeviceConnectedIndicator = null;
    target.mDeviceName = null;
    target.mMoreInfoView = null;
  }
}
