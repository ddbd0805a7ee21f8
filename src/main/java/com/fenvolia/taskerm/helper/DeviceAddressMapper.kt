/*
 * Maps a BluetoothDevice to the value of its address property.
 */
package com.fenvolia.taskerm.helper

import android.bluetooth.BluetoothDevice

internal object DeviceAddressMapper : (BluetoothDevice) -> String {
    override fun invoke(device: BluetoothDevice): String = device.address
}
