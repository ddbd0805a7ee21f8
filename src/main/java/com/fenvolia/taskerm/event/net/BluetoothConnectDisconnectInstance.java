/*
 * Editor for the Bluetooth connect/disconnect event, typed to BluetoothDeviceQuery and bound to an
 * edit screen and its event.
 */
package com.fenvolia.taskerm.event.net;

import com.fenvolia.taskerm.event.EventEditor;

import net.ixletro.android.taskerm.EventEdit;

public final class BluetoothConnectDisconnectInstance extends EventEditor<BluetoothDeviceQuery> {
    public BluetoothConnectDisconnectInstance(EventEdit eventEdit, BluetoothConnectDisconnectEvent event) {
        super(eventEdit, event);
    }
}
