/*
 * Holds the inputs of a Bluetooth info action: which kind of info to get, a device string and a
 * timeout in seconds, with an InputOutputSink as the output target. The derived getters read the
 * nullable infoType through getInfoTypeNotNull, so Device is the effective type whenever none is
 * set. That effective type decides whether a scan happens and whether several devices are
 * expected.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.NoWhenBranchMatchedException;

import com.fenvolia.taskerm.inputoutput.InputOutputSink;

public final class BluetoothInfoParams {
    @InputOutputArg(getIndex = 1)
    private BluetoothInfoType infoType;
    @InputOutputArg(getIndex = 2)
    private String deviceToGetInfo;
    @InputOutputArg(getIndex = 3)
    private Integer timeout;
    /**
     * The output sink takes annotation index 0, and the inputs sit at 1 to 3.
     */
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;

    public final BluetoothInfoType getInfoType() {
        return this.infoType;
    }

    public final void setInfoType(BluetoothInfoType bluetoothInfoType) {
        this.infoType = bluetoothInfoType;
    }

    public final String getDeviceToGetInfo() {
        return this.deviceToGetInfo;
    }

    public final void setDeviceToGetInfo(String str) {
        this.deviceToGetInfo = str;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer num) {
        this.timeout = num;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink inputOutputSink) {
        this.outputClass = inputOutputSink;
    }

    public final BluetoothInfoType getInfoTypeNotNull() {
        if (this.infoType == null) {
            return BluetoothInfoType.Device;
        }
        return this.infoType;
    }

    /**
     * True only for Scan. A null infoType counts as Device and so gives false.
     */
    public final boolean getShouldScan() {
        return getInfoTypeNotNull() == BluetoothInfoType.Scan;
    }

    /**
     * A null timeout means 3 seconds, so the default yields 3000 ms and a timeout of 10 yields
     * 10000.
     */
    public final long getTimeoutMs() {
        int i;
        Integer num = this.timeout;
        if (num != null) {
            i = num.intValue();
        } else {
            i = 3;
        }
        return (long) (i * 1000);
    }

    /**
     * Device gives false, while Bonded and Scan give true. Any other constant reaches the default
     * branch and throws NoWhenBranchMatchedException, so a new BluetoothInfoType value needs its
     * own case here.
     */
    public final boolean getHasMultipleDevices() {
        BluetoothInfoType infoTypeNotNull = getInfoTypeNotNull();
        boolean hasMultiple = true;
        switch (infoTypeNotNull) {
            case Device:
                hasMultiple = false;
                break;
            case Bonded:
            case Scan:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return hasMultiple;
    }

    public BluetoothInfoParams(BluetoothInfoType infoType, String deviceToGetInfo, Integer timeout, InputOutputSink outputClass) {
        this.infoType = infoType;
        this.deviceToGetInfo = deviceToGetInfo;
        this.timeout = timeout;
        this.outputClass = outputClass;
    }

    public BluetoothInfoParams() {
        this(null, null, null, new InputOutputSink());
    }
}
