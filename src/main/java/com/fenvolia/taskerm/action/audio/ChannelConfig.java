/*
 * Holds the arguments of a channel-related action: an output sink at InputOutputArg index 0 and a
 * channel id at index 1, both mutable.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChannelConfig {
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;
    @InputOutputArg(getIndex = 1)
    private String channelId;

    public ChannelConfig(InputOutputSink outputClass, String channelId) {
        this.outputClass = outputClass;
        this.channelId = channelId;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink outputClass) {
        this.outputClass = outputClass;
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Bit 1 of mask substitutes a fresh InputOutputSink for the passed sink, and bit 2 substitutes
     * a null channel id.
     */
    public ChannelConfig(InputOutputSink outputClass, String channelId, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new InputOutputSink() : outputClass, (mask & 2) != 0 ? (String)null : channelId);
    }

    /**
     * Mask 3 sets both bits, so the result has a new sink and no channel id.
     */
    public ChannelConfig() {
        this((InputOutputSink)null, (String)null, 3, (DefaultConstructorMarker)null);
    }
}
