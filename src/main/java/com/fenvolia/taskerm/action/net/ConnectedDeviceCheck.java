/*
 * Answers whether one Bluetooth device currently appears in a profile proxy's connected-device
 * list, and also serves as a no-argument function returning that answer boxed. Each call reads the
 * list again, so BluetoothDeviceAction can poll it while a connect or disconnect is in progress.
 */
package com.fenvolia.taskerm.action.net;

import android.bluetooth.BluetoothDevice;

import com.fenvolia.taskerm.util.BluetoothProfileHolder;

import java.util.Iterator;

final class ConnectedDeviceCheck extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    final BluetoothProfileHolder profileHolder;

    final BluetoothDevice device;

    @Override
    public Object invoke() {
        return Boolean.valueOf(isConnected());
    }

    /**
     * Scans getConnectedDevices for an element equal to device using null-safe equals; an empty
     * list gives false.
     */
    public final boolean isConnected() {
        Object obj;
        Iterator<BluetoothDevice> it = this.profileHolder.getProfile().getConnectedDevices().iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                if (kotlin.jvm.internal.Intrinsics.areEqual(obj, this.device)) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        return obj != null;
    }

    ConnectedDeviceCheck(BluetoothProfileHolder bluetoothProfileHolder, BluetoothDevice bluetoothDevice) {
        super(0);
        this.profileHolder = bluetoothProfileHolder;
        this.device = bluetoothDevice;
    }
}
