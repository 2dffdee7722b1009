/*
 * Declares a BLE device type with no fields or behaviour.
 */
package com.melsazo.here.model.ble;

public class BleDevice{
}
