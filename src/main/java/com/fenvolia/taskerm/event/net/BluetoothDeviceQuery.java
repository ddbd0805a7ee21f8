/*
 * Holds the input for the Bluetooth connect/disconnect event: an optional device name and address,
 * plus the output class. The InputOutputArg indices order these fields as output class 0, name 1,
 * address 2.
 */
package com.fenvolia.taskerm.event.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BluetoothDeviceQuery {
    @InputOutputArg(getIndex = 1)
    private String name;
    @InputOutputArg(getIndex = 2)
    private String address;
    @InputOutputArg(getIndex = 0)
    private Class<OutputBluetoothDevice> outputClass;

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    public final Class<OutputBluetoothDevice> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputBluetoothDevice> cls) {
        this.outputClass = cls;
    }

    public BluetoothDeviceQuery(String str, String str2, Class<OutputBluetoothDevice> cls) {
        this.name = str;
        this.address = str2;
        this.outputClass = cls;
    }

    public /* synthetic */ BluetoothDeviceQuery(String str, String str2, Class cls, int i, DefaultConstructorMarker marker) {
        // Each set bit in i replaces its argument with a default. For example, i = 4 keeps str and
        // str2 and uses OutputBluetoothDevice.class for the output class.
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2, (i & 4) != 0 ? OutputBluetoothDevice.class : cls);
    }

    public BluetoothDeviceQuery() {
        // Mask 7 applies all three defaults, so only the output class is non-null.
        this(null, null, null, 7, null);
    }
}
