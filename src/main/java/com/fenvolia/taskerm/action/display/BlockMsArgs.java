/*
 * Holds one optional blockMs value as an action argument object. The no-arg constructor goes
 * through the mask constructor, so blockMs starts null.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BlockMsArgs {
    public BlockMsArgs(Integer blockMs) {
        this.blockMs = blockMs;
    }

    // Default-argument constructor: set bits in mask select the defaulted parameters
    public BlockMsArgs(Integer blockMs, int mask, DefaultConstructorMarker marker) {
        // With bit 1 of mask set, blockMs becomes null and the passed value is ignored; mask 1
        // from the no-arg constructor does exactly this.
        this((mask & 1) != 0 ? null : blockMs);
    }

    @InputOutputArg(getIndex = 0)
    private Integer blockMs;

    public final Integer getBlockMs() {
        return blockMs;
    }

    public final void setBlockMs(Integer blockMs) {
        this.blockMs = blockMs;
    }

    public BlockMsArgs() {
        this(null, 1, null);
    }
}
