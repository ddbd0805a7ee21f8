/*
 * Builds the output record for one Bluetooth device in a single place. The info overload unwraps a
 * BluetoothDeviceInfo and forwards its rssi. The main overload gathers the flags, name, address,
 * class codes and names, type name and battery level. The $default overload fills in connected and
 * rssi when a caller leaves them out. The class names and the type name come from
 * TaskerExtensions, and the class names also take the Context.
 */
package com.fenvolia.taskerm.event.net;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.fenvolia.taskerm.util.BluetoothDeviceInfo;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.Intrinsics;

/**
 * Converts Bluetooth device data into the OutputBluetoothDevice values published by events.
 */
public final class OutputBluetoothDeviceKt {
    /**
     * Returns null when the info holds no device. The connected flag is always passed as false,
     * and the rssi is taken from the info.
     */
    public static final OutputBluetoothDevice toOutputDevice(BluetoothDeviceInfo receiver$0, Context context) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(context, "context");
        BluetoothDevice device = receiver$0.getDevice();
        if (device != null) {
            // Unlike the $default overload with bit 2 set, this path never asks the device whether
            // it is connected.
            return OutputBluetoothDeviceKt.toOutputDevice(device, context, false, receiver$0.getRssi());
        }
        return null;
    }

    /**
     * Every class-derived field is null when the device reports no BluetoothClass.
     */
    public static final OutputBluetoothDevice toOutputDevice(BluetoothDevice receiver$0, Context context, boolean connected, Integer rssi) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(context, "context");
        boolean encrypted = TaskerExtensions.isEncrypted(receiver$0);
        boolean bonded = TaskerExtensions.isBonded(receiver$0);
        String name = receiver$0.getName();
        String address = receiver$0.getAddress();
        // getBluetoothClass is called again for each field rather than cached, so each field is
        // null-checked on its own.
        BluetoothClass bluetoothClass = receiver$0.getBluetoothClass();
        // The major and device classes are kept as raw int codes next to their names, so both
        // forms reach the output.
        Integer majorClass = bluetoothClass != null ? bluetoothClass.getMajorDeviceClass() : null;
        BluetoothClass bluetoothClass2 = receiver$0.getBluetoothClass();
        String majorClassName = bluetoothClass2 != null ? TaskerExtensions.getMajorDeviceClassName(bluetoothClass2, context) : null;
        BluetoothClass bluetoothClass3 = receiver$0.getBluetoothClass();
        Integer deviceClass = bluetoothClass3 != null ? bluetoothClass3.getDeviceClass() : null;
        BluetoothClass bluetoothClass4 = receiver$0.getBluetoothClass();
        String deviceClassName = bluetoothClass4 != null ? TaskerExtensions.getDeviceClassName(bluetoothClass4, context) : null;
        String deviceTypeName = TaskerExtensions.getDeviceTypeName(receiver$0);
        Integer batteryLevel = TaskerExtensions.getBatteryLevel(receiver$0);
        // A battery level of -1 is turned into null, so the output never contains -1; any other
        // value passes through unchanged.
        if (batteryLevel != null) {
            int i = batteryLevel.intValue();
            // This reads as i == -1: a level of 80 stays 80, -1 becomes null, and a null from
            // getBatteryLevel stays null.
            if (!(i != -1)) {
                batteryLevel =  null ;
            }
        }
        // Positions must match the OutputBluetoothDevice constructor: connected, encrypted,
        // bonded, name, address, the two class pairs, the type name, rssi and battery.
        return new OutputBluetoothDevice(connected, encrypted, bonded, name, address, majorClass, majorClassName, deviceClass, deviceClassName, deviceTypeName, rssi, batteryLevel);
    }

    /**
     * Bit 2 set means connected is read from the device itself; bit 4 set means rssi defaults to
     * null.
     */
    public static /* synthetic */ OutputBluetoothDevice toOutputDevice$default(BluetoothDevice bluetoothDevice, Context context, boolean z, Integer num, int i, Object obj) {
        // A mask of 6 reads connected from the device and drops rssi; a mask of 0 keeps both
        // passed values.
        if ((i & 2) != 0) {
            z = TaskerExtensions.isConnected(bluetoothDevice);
        }
        if ((i & 4) != 0) {
            num =  null ;
        }
        return OutputBluetoothDeviceKt.toOutputDevice(bluetoothDevice, context, z, num);
    }
}
