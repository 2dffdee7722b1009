/*
 * Lists the ways a pairing attempt can fail. Each value holds a string resource for the error
 * message and, for most values, a second resource with instructions for the user.
 */
package com.melsazo.hereactivelistening.pairing;

import android.support.annotation.StringRes;

import com.melsazo.hereactivelistening.R;

public enum PairError {

    NoBleSupported(R.string.pair_error_no_ble), BluetoothDisabled(R.string.pair_error_bt_disabled),
    NeedsLocationPermission(R.string.pair_error_needs_location_permission, R.string.pair_buds_location_permissions_instruction),
    LocationServicesDisabled(R.string.pair_error_location_disabled, R.string.pair_buds_location_disabled_instructions),
    /**
     * The last five values share the same message and instructions, so a caller can tell them
     * apart only by the constant itself.
     */
    NoDevicesDetected(R.string.pair_error_no_devices_detected, R.string.pair_buds_retry_instructions),
    NoLeftDeviceDetected(R.string.pair_error_no_devices_detected, R.string.pair_buds_retry_instructions),
    NoRightDeviceDetected(R.string.pair_error_no_devices_detected, R.string.pair_buds_retry_instructions),
    DeviceAlreadyKnown(R.string.pair_error_no_devices_detected, R.string.pair_buds_retry_instructions),
    UnknownConnectionError(R.string.pair_error_no_devices_detected, R.string.pair_buds_retry_instructions);


    public final @StringRes int errorStrId;

    /**
     * This is zero when the one-argument constructor was used, as for NoBleSupported and
     * BluetoothDisabled, which means no instructions string exists.
     */
    public final @StringRes int errorInstructions;


    PairError(@StringRes int id) {
        errorStrId = id;
        errorInstructions = 0;
    }

    PairError(@StringRes int id, @StringRes int instructionsId) {
        errorStrId = id;
        errorInstructions = instructionsId;
    }
}
