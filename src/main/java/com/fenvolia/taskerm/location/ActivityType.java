/*
 * Fixed set of activity kinds, each pairing an integer code with a string resource used as its
 * label.
 */
package com.fenvolia.taskerm.location;

import net.ixletro.android.taskerm.R;

public enum  ActivityType {
    Vehicle(0, R.string.in_vehicle),
    OnFoot(2, R.string.on_foot),
    Running(8, R.string.running),
    Walking(7, R.string.walking),
    Bicycle(1, R.string.on_bicycle),
    Still(3, R.string.still);
    /**
     * Codes are not in declaration order, so getCode() and ordinal() differ: Running has ordinal 2
     * but code 8.
     */
    private final int code;
    private final int labelRes;

    ActivityType(int code, int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }

    public final int getCode() {
        return code;
    }

    public final int getLabelRes() {
        return labelRes;
    }
}
