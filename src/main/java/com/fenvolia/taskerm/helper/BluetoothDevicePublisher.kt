package com.fenvolia.taskerm.helper

import android.bluetooth.BluetoothDevice

/**
 * Each call returns a fresh instance from b_2.j().
 */
internal object BluetoothDevicePublisher : () -> a.a.k.b_2<BluetoothDevice> {
    override fun invoke(): a.a.k.b_2<BluetoothDevice> {
        return a.a.k.b_2.j()
    }
}
