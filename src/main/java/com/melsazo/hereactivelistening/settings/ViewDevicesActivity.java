/*
 * Lists known devices in a vertical RecyclerView and toggles a device's connection when its row is
 * tapped. onStart rebuilds the adapter from the app model's known devices, dropping demo devices
 * outside dev builds. Three event-bus handlers ask the adapter to redraw on active-device changes,
 * device state changes and connect timeouts. Taps come back through onItemClicked with the device
 * id.
 */
package com.melsazo.hereactivelistening.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;

import com.melsazo.here.model.events.DeviceEvents;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.melsazo.hereactivelistening.settings.devices.DeviceAdapter;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;

@ContentView(R.layout.activity_view_devices)
public class ViewDevicesActivity extends BaseActivity implements DeviceAdapter.OnItemClickedListener {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.view_buds_list)
    RecyclerView mRecyclerView;

    /**
     * Null until the first onStart, which is why every event handler checks it before use.
     */
    DeviceAdapter deviceAdapter;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * The adapter is rebuilt on every start, so the list picks up devices the app model learned
     * about while this screen was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Get list of available devices.
        List<IDevice> devices = getAppModel().getKnownDevices();
        // Example: known devices [demo, A] show as [A] outside dev builds and as [demo, A] in dev
        // builds. Iterator.remove drops entries during the loop without a
        // ConcurrentModificationException, but the returned list must support removal.
        if (!HereBuildConfig.isDevBuild()) {
            // Remove demo device.
            Iterator<IDevice> it = devices.iterator();
            while (it.hasNext()) {
                IDevice device = it.next();
                if (device.isDemoDevice()) {
                    it.remove();
                }
            }
        }

        deviceAdapter = new DeviceAdapter(devices, this);
        mRecyclerView.setAdapter(deviceAdapter);
    }

    public static Intent getNavigationIntent(Context context) {
        return new Intent(context, ViewDevicesActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    //region Device notification interactions
    @Subscribe
    public void onDeviceActivityEvent(IAppModel.ActiveDeviceChangedEvent deviceEvent) {
        // Redraws every row against the same device list; only each row's displayed state changes,
        // not which devices are listed.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDeviceStateEvent(DeviceEvents.DeviceStateEvent event) {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onConnectToDeviceTimeout(IAppModel.ConnectToDeviceTimeoutEvent event) {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }
    //endregion Device notification interactions

    @Override
    public void onItemClicked(String deviceId) {
        // Connect toggles between disconnect and connect.
        if (deviceId.equals(getAppModel().getActiveOrDemoDevice().getId())) {
            // Example: tapping the active device disconnects it, and tapping another device starts
            // a connection unless one to that device is already in progress, so repeated taps
            // don't start duplicate attempts.
            getAppModel().disconnectActiveDevice();
        } else if (!getAppModel().isDeviceConnecting(deviceId)) {
            getAppModel().connectToDevice(deviceId);
        }
    }
}
