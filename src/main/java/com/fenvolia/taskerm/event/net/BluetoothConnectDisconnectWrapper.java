/*
 * Trigger instance for the Bluetooth connect/disconnect event, typed to BluetoothDeviceQuery and
 * built by getTrigger.
 */
package com.fenvolia.taskerm.event.net;

import com.fenvolia.taskerm.event.EventInstance;

public final class BluetoothConnectDisconnectWrapper extends EventInstance<BluetoothDeviceQuery> {
    public BluetoothConnectDisconnectWrapper(BluetoothConnectDisconnectEvent eventBase) {
        super(eventBase);
    }
}
