/*
 * Debug screen where a tester picks a known Bluetooth device from a spinner and pushes it into or
 * out of OTA mode. Dependencies arrive through injection in onCreateEx. refreshDeviceList fills
 * the spinner whenever the event bus delivers an ActiveDeviceChangedEvent. Both buttons read the
 * spinner's current item and cast it to HereBleDevice. They reuse the static otaManager when it
 * already targets that device and replace it otherwise.
 */
package com.melsazo.hereactivelistening.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.here.model.ble.HereBleDevice;
import com.melsazo.here.model.ble.HereBleDeviceOtaManager;
import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

@ContentView(R.layout.activity_here_ble_device_ota_debug)
public class HereBleDeviceOtaDebugActivity extends BaseActivity {

    /**
     * Static, so one manager is shared by every instance of this activity and outlives a recreated
     * screen; null until the first button tap.
     */
    @Nullable
    static HereBleDeviceOtaManager otaManager;

    @Inject
    HereBleDeviceProvider deviceProvider;

    @Bind(R.id.ota_debug_device_spinner)
    Spinner mDeviceSpinner;

    @Bind(R.id.ota_debug_device_in_ota)
    TextView mDeviceInOtaMode;

    @Bind(R.id.ota_debug_current_device)
    TextView mDeviceName;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);

        // Get dependencies via dependency injection
        getAppGraphComponent().inject(this);
    }

    /**
     * Builds a new adapter from deviceProvider.getKnownDevices() on each call, so the list shows
     * the provider's devices at that moment. It reattaches the selection listener and calls
     * onDeviceSelectionChanged once directly.
     */
    void refreshDeviceList() {
        List<IDevice> devices = deviceProvider.getKnownDevices();
        // Both row views are overridden so each row shows device.getName() instead of the default
        // toString() text that ArrayAdapter would display.
        final ArrayAdapter<IDevice> spinnerArrayAdapter = new ArrayAdapter<IDevice>(HereBleDeviceOtaDebugActivity.this,
                (android.R.layout.simple_spinner_item), devices) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View inflatedView = super.getView(position, convertView, parent);
                bindDeviceName(inflatedView, position);
                return inflatedView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View inflatedView = super.getDropDownView(position, convertView, parent);
                bindDeviceName(inflatedView, position);
                return inflatedView;
            }

            // Relies on the row holding a TextView with id text1, which both platform spinner
            // layouts used here provide.
            public void bindDeviceName(View inflatedView, int position) {
                TextView textView = (TextView) inflatedView.findViewById(android.R.id.text1);
                IDevice device = getItem(position);
                textView.setText(device.getName());
            }
        };
        // The closed spinner uses simple_spinner_item, and the open list uses
        // simple_spinner_dropdown_item.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDeviceSpinner.setAdapter(spinnerArrayAdapter);
        mDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDeviceSelectionChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        onDeviceSelectionChanged();
    }

    void onDeviceSelectionChanged() {
    }

    @OnClick(R.id.ota_debug_enable_ota_mode)
    public void onEnableOtaClick() {
        // The selected item must be a HereBleDevice; the cast fails for any other IDevice
        // implementation.
        final HereBleDevice device = (HereBleDevice) mDeviceSpinner.getSelectedItem();
        // Example: first tap with device A selected creates a manager for A, a second tap with A
        // reuses it, and selecting B then tapping replaces it with a new manager for B.
        if ((otaManager == null) || !otaManager.getDevice().equals(device)) {
            otaManager = new HereBleDeviceOtaManager(device);
        }
        otaManager.flashBuds();
    }

    @OnClick(R.id.ota_debug_disable_ota_mode)
    public void onDisableOtaClick() {
        final HereBleDevice device = (HereBleDevice) mDeviceSpinner.getSelectedItem();
        if ((otaManager == null) || !otaManager.getDevice().equals(device)) {
            otaManager = new HereBleDeviceOtaManager(device);
        }
        device.disconnect(null);
    }

    //region onDeviceEvent
    @Subscribe
    public void onDeviceEvent(IAppModel.ActiveDeviceChangedEvent event) {
        // Each active-device change rebuilds the list and replaces the spinner's adapter.
        refreshDeviceList();
    }
    //endregion onDeviceEvent
}
