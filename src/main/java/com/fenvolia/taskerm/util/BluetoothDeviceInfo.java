/*
 * Holds a Bluetooth device together with its name, class and an optional signal strength; only the
 * RSSI can change after construction, through setRssi.
 */
package com.fenvolia.taskerm.util;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public final class BluetoothDeviceInfo {
    private final BluetoothDevice device;


    public BluetoothDeviceInfo(BluetoothDevice device, String name, BluetoothClass deviceClass, Integer rssi) {
        this.device = device;
        this.name = name;
        this.deviceClass = deviceClass;
        this.rssi = rssi;
    }

    public final BluetoothDevice getDevice() {
        return this.device;
    }

    private final String name;
    private final BluetoothClass deviceClass;

    /**
     * Null is accepted, in which case getRssi returns null.
     */
    public final void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    private Integer rssi;



    public final Integer getRssi() {
        return this.rssi;
    }
}
