/*
 * Holds the inputs of a ping statistics action: a host, a count, and the names of three variables
 * for the average, minimum and maximum. The class only stores them and applies no defaults, so
 * count stays null unless it is set.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
public final class PingStatsParams {
    @InputOutputArg(getIndex = 0)
    private String host;
    @InputOutputArg(getIndex = 1)
    private Integer count;
    /**
     * The three variable-name fields set getType = true in their annotation, unlike host and count
     * at indices 0 and 1.
     */
    @InputOutputArg(getIndex = 2, getType = true)
    private String varAverage;
    @InputOutputArg(getIndex = 3, getType = true)
    private String varMin;
    @InputOutputArg(getIndex = 4, getType = true)
    private String varMax;

    public final String getHost() {
        return this.host;
    }

    public final void setHost(String str) {
        this.host = str;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final void setCount(Integer num) {
        this.count = num;
    }

    public final String getVarAverage() {
        return this.varAverage;
    }

    public final void setVarAverage(String str) {
        this.varAverage = str;
    }

    public final String getVarMin() {
        return this.varMin;
    }

    public final void setVarMin(String str) {
        this.varMin = str;
    }

    public final String getVarMax() {
        return this.varMax;
    }

    public final void setVarMax(String str) {
        this.varMax = str;
    }

    public PingStatsParams(String host, Integer count, String varAverage, String varMin, String varMax) {
        this.host = host;
        this.count = count;
        this.varAverage = varAverage;
        this.varMin = varMin;
        this.varMax = varMax;
    }

    /**
     * All five fields start null.
     */
    public PingStatsParams() {
        this(null, null, null, null, null);
    }
}
