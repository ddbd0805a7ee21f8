/*
 * Maps each BluetoothInfoType ordinal to a case number: Device 1, Bonded 2, Scan 3. The array is
 * sized by values(), so every constant has a slot.
 */
package com.fenvolia.taskerm.action.net;

public final class BluetoothInfoTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[BluetoothInfoType.values().length];

    static {
        $EnumSwitchMapping$0[BluetoothInfoType.Device.ordinal()] = 1;
        $EnumSwitchMapping$0[BluetoothInfoType.Bonded.ordinal()] = 2;
        $EnumSwitchMapping$0[BluetoothInfoType.Scan.ordinal()] = 3;
    }
}
