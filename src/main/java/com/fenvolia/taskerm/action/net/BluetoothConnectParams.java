/*
 * Holds the inputs of a Bluetooth connect action: an action, a device string and a timeout in
 * seconds, plus the output class OutputBluetoothDevice. All inputs may be null. getActionNonNull
 * and getTimeoutNonNull supply defaults for them, and getTimeoutMs builds on the latter.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.event.net.OutputBluetoothDevice;

public final class BluetoothConnectParams {
    /**
     * outputClass takes annotation index 0, and the three inputs follow at 1 to 3.
     */
    @InputOutputArg(getIndex = 1)
    private BluetoothAction action;
    @InputOutputArg(getIndex = 2)
    private String device;
    @InputOutputArg(getIndex = 3)
    private Integer timeout;
    @InputOutputArg(getIndex = 0)
    private Class<OutputBluetoothDevice> outputClass;

    public final BluetoothAction getAction() {
        return this.action;
    }

    public final void setAction(BluetoothAction bluetoothAction) {
        this.action = bluetoothAction;
    }

    public final String getDevice() {
        return this.device;
    }

    public final void setDevice(String str) {
        this.device = str;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer num) {
        this.timeout = num;
    }

    public final Class<OutputBluetoothDevice> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputBluetoothDevice> cls) {
        this.outputClass = cls;
    }

    /**
     * A null action falls back to BluetoothAction.Connect.
     */
    public final BluetoothAction getActionNonNull() {
        if (this.action == null) {
            return BluetoothAction.Connect;
        }
        return this.action;
    }

    /**
     * A null timeout falls back to 60 seconds.
     */
    public final int getTimeoutNonNull() {
        Integer num = this.timeout;
        return num != null ? num.intValue() : 60;
    }

    /**
     * Converts seconds to milliseconds, so the default of 60 gives 60000 and a timeout of 5 gives
     * 5000.
     */
    public final long getTimeoutMs() {
        return (long) (getTimeoutNonNull() * 1000);
    }

    public BluetoothConnectParams(BluetoothAction action, String device, Integer timeout, Class<OutputBluetoothDevice> outputClass) {
        this.action = action;
        this.device = device;
        this.timeout = timeout;
        this.outputClass = outputClass;
    }

    public BluetoothConnectParams() {
        this(null, null, null, OutputBluetoothDevice.class);
    }
}
