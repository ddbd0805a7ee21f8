/*
 * Operations on apps and on the device, each built with a fixed array of ints kept in flags.
 */
package com.fenvolia.taskerm.action.system;

public enum AppOperation {
    Custom(4),
    FreezeApp(2),
    UnfreezeApp(2),
    SuspendApp(2),
    UnsuspendApp(2),
    KillApp(2),
    ClearAppData(2),
    Reboot;

    private final int[] flags;

    /**
     * Reboot passes no arguments, so its flags array is empty rather than null.
     */
    private AppOperation(int... iArr) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iArr, "args");
        this.flags = iArr;
    }
}
