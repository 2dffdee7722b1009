/*
 * Shows the name, serial number and firmware and hardware versions of one known device, chosen by
 * the id in the fragment arguments. The id is read in onCreate; refreshDeviceInfo fills the views
 * once they exist and again on each matching device info event. Buttons remove the device from the
 * app model, show a reset dialog or a toast, and five taps on the firmware area toggle serial
 * transmission for the device through the injected provider.
 */
package com.melsazo.hereactivelistening.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.here.model.ble.HereBleDeviceProvider;
import com.melsazo.here.model.ble.HereBlePayloadDispatcher;
import com.melsazo.here.model.interfaces.IDevice;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.infra.BaseFragment;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;

import javax.inject.Inject;

@ContentView(R.layout.fragment_device_info)
public class DeviceInfoFragment extends BaseFragment {
    private static final String TAG = DeviceInfoFragment.class.getSimpleName();

    @Bind(R.id.device_info_name_text)
    TextView mDeviceName;

    @Bind(R.id.device_info_serial_number_text)
    TextView mDeviceSerialNumber;

    @Inject
    HereBleDeviceProvider deviceProvider;

    @Bind(R.id.device_info_firmware_version_text)
    TextView mDeviceFirmwareVersion;

    @Bind(R.id.device_info_firmware_version_area)
    View mFirmwareVersionArea;

    @Bind(R.id.device_info_hardware_version_text)
    TextView mDeviceHardwareVersion;

    @Bind(R.id.device_info_hardware_version_area)
    View mDeviceHardwareVersionArea;

    String deviceId;
    IDevice device;

    /**
     * Counts firmware-area taps toward the transmission toggle; reset to zero each time the toggle
     * fires.
     */
    int serialTapCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAppGraphComponent().inject(this);

        // Arguments must be present, so the fragment has to be created through newInstance.
        deviceId = getArguments().getString(ARG_DEVICE_ID_KEY);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the bound views exist, because the lookup writes to them.
        refreshDeviceInfo();
    }

    void refreshDeviceInfo() {
        // The callable runs on the UI thread executor because it sets view text and visibility.
        Task.call(new Callable() {
            @Override
            public Object call() {
                return loadDeviceInfo();
            }

            public Void loadDeviceInfo() {
                // Linear search by id over the app model's known devices; if nothing matches,
                // device keeps its earlier value, so a previous match stays on screen.
                for (IDevice d : getAppModel().getKnownDevices()) {
                    if (d.getId().equals(deviceId)) {
                        device = d;
                        break;
                    }
                }

                // Outside debugging builds the hardware version row is hidden, though its text is
                // still set below.
                if (!HereBuildConfig.isDebuggingBuild()) {
                    mDeviceHardwareVersionArea.setVisibility(View.GONE);
                }

                if (device != null) {
                    mDeviceName.setText(device.getName());
                    mDeviceSerialNumber.setText(device.getSerialNumber());
                    mDeviceFirmwareVersion.setText(device.getFirmwareVersion());
                    mDeviceHardwareVersion.setText(device.getHardwareVersion());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static final String ARG_DEVICE_ID_KEY = "ARG_DEVICE_ID_KEY";

    /**
     * The id goes into the arguments bundle, which is kept across fragment recreation, and
     * onCreate reads it back.
     */
    public static DeviceInfoFragment newInstance(String deviceId) {
        DeviceInfoFragment fragment = new DeviceInfoFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_DEVICE_ID_KEY, deviceId);
        fragment.setArguments(arguments);

        return fragment;
    }


    @OnClick(R.id.device_info_forget_button)
    protected void onForgetClicked() {
        // Removes the device by id, then closes the host activity since there is nothing left to
        // show.
        getAppModel().removeKnownDevice(deviceId);
        getActivity().finish();
    }

    @OnClick(R.id.device_info_reset_button)
    protected void onResetClicked() {
        // The dialog only informs; its single button dismisses it without touching the device.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.device_info_reset_dialog_title)
                .setMessage(R.string.device_info_reset_dialog_message)
                .setPositiveButton(R.string.device_info_reset_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    @OnClick(R.id.device_info_restore_factory_button)
    protected void onFactoryRestoreClicked() {
        Toast.makeText(getActivity(), "Factory Restore", Toast.LENGTH_SHORT).show();
    }

    // Five taps toggle between serial and parallel transmission for this device
    @OnClick(R.id.device_info_firmware_version_area)
    protected void onFirmwareVersionAreaClicked() {
        // Taps are counted even when the host cannot transmit in parallel, but only a capable host
        // acts on them; taps one to four do nothing, and the fifth resets the count to 0 and flips
        // the setting.
        serialTapCount++;

        if (HereBlePayloadDispatcher.isHostCapableOfParallelTx()) {
            if (serialTapCount >= 5) {
                serialTapCount = 0;

                // The new value is the inverse of the stored one, so every fifth tap alternates
                // between forced serial and parallel.
                boolean enableSerialTx = !deviceProvider.shouldForceSerialTxForDevice(deviceId);
                deviceProvider.setForceSerialTxForDevice(deviceId, enableSerialTx);

                if (enableSerialTx) {
                    Toast.makeText(getActivity(), R.string.device_info_serial_tx_enabled, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.device_info_parallel_tx_enabled, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Otto delivers each posted HereBleDeviceInfoUpdatedEvent here while this fragment is
     * registered on the bus.
     */
    @Subscribe
    public void onDeviceInfoChanged(HereBleDeviceProvider.HereBleDeviceInfoUpdatedEvent event) {
        // Refreshes only when the event concerns the device shown here. The id comes from the
        // arguments, since device stays null until the posted lookup finds it.
        if (event.mDevice.getId().equals(deviceId)) {
            refreshDeviceInfo();
        }
    }
}
