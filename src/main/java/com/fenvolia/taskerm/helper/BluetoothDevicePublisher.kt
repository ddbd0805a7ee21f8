package com.fenvolia.taskerm.helper

import android.bluetooth.BluetoothDevice

/**
 * Each call returns a fresh instance from PublishSubject.create().
 */
internal object BluetoothDevicePublisher : () -> io.reactivex.subjects.PublishSubject<BluetoothDevice> {
    override fun invoke(): io.reactivex.subjects.PublishSubject<BluetoothDevice> {
        return io.reactivex.subjects.PublishSubject.create()
    }
}
