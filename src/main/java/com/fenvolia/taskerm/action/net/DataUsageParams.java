/*
 * Plain holder for the inputs of a data usage query: a network type, a from and to bound, a
 * package name and an InputOutputSink for output. Unlike the sibling parameter classes, its fields
 * carry no InputOutputArg indices and it derives no values. Every getter returns its field as
 * stored.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.net.NetworkType;

public final class DataUsageParams {
    private NetworkType networkType;
    /**
     * from and to are nullable Longs. The class applies no default to them and does not check that
     * from precedes to.
     */
    private Long from;
    private Long to;
    private String packageName;
    private InputOutputSink outputClass;

    public final NetworkType getNetworkType() {
        return this.networkType;
    }

    public final void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public final Long getFrom() {
        return this.from;
    }

    public final void setFrom(Long l) {
        this.from = l;
    }

    public final Long getTo() {
        return this.to;
    }

    public final void setTo(Long l) {
        this.to = l;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink inputOutputSink) {
        this.outputClass = inputOutputSink;
    }

    public DataUsageParams(NetworkType networkType, Long from, Long to, String packageName, InputOutputSink outputClass) {
        this.networkType = networkType;
        this.from = from;
        this.to = to;
        this.packageName = packageName;
        this.outputClass = outputClass;
    }

    /**
     * Every input starts null, and only the output sink gets a fresh instance.
     */
    public DataUsageParams() {
        this(null, null, null, null, new InputOutputSink());
    }
}
