/*
 * What a Bluetooth info action reports; BluetoothDeviceEdit hides different arguments for each
 * value.
 */
package com.fenvolia.taskerm.action.net;

public enum BluetoothInfoType {
    Device,
    Bonded,
    Scan
}
