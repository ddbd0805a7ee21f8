/*
 * Builds a dialog item labelled with the device name, or its address when the name is null.
 */
package com.fenvolia.taskerm.dialog

import android.bluetooth.BluetoothDevice

object BluetoothDeviceItemMapper : (BluetoothDevice) -> DialogItem {
    override fun invoke(bluetoothDevice: BluetoothDevice): DialogItem {
        return DialogItem(bluetoothDevice.name ?: bluetoothDevice.address)
    }
}
