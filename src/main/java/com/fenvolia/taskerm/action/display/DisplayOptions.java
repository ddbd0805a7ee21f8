/*
 * Holds two nullable settings, a FontScale and a free-text string, each marked with an
 * InputOutputArg index (0 and 1); both start null unless they are passed to the two-argument
 * constructor.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DisplayOptions {
    @InputOutputArg(getIndex = 0)
    private FontScale displaySize;
    @InputOutputArg(getIndex = 1)
    private String manual;

    public DisplayOptions(FontScale fontScale, String manual) {
        this.displaySize = fontScale;
        this.manual = manual;
    }

    // each set bit in i leaves the matching argument null
    public DisplayOptions(FontScale fontScale, String manual, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : fontScale, (i & 2) != 0 ? null : manual);
    }

    public final FontScale getDisplaySize() {
        return this.displaySize;
    }

    public final void setDisplaySize(FontScale fontScale) {
        this.displaySize = fontScale;
    }

    public final String getManual() {
        return this.manual;
    }

    public final void setManual(String manual) {
        this.manual = manual;
    }

    /**
     * Mask 3 sets bits 1 and 2, so both fields start null, the same as passing two nulls directly.
     */
    public DisplayOptions() {
        this((FontScale) null, (String) null, 3, (DefaultConstructorMarker) null);
    }
}
