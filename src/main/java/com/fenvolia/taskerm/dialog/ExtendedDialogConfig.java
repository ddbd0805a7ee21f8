/*
 * Dialog config that adds an int and a flag to the base context, resource id and cancelable
 * settings.
 */
package com.fenvolia.taskerm.dialog;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ExtendedDialogConfig extends BaseDialogConfig {

    public final int getExtraInt() {
        return this.extraInt;
    }

    public final boolean isExtraFlag() {
        return this.extraFlag;
    }

    private final int extraInt;
    private final boolean extraFlag;

    public ExtendedDialogConfig(final Context context, final int resId, final int extraInt, final boolean extraFlag, final boolean cancelable) {
        super(context, resId, cancelable);
        Intrinsics.checkNotNullParameter(context, "context");

        this.extraInt = extraInt;
        this.extraFlag = extraFlag;

    }

    /**
     * This passes mask 24, which is bits 0x8 and 0x10, so the false values given here are replaced
     * and both extraFlag and cancelable end up true.
     */
    public ExtendedDialogConfig(final Context context, final int resId, final int extraInt) {
        this(context, resId, extraInt, false, false, 24, null);
    }

    public ExtendedDialogConfig(final Context context, final int resId, final int extraInt, boolean extraFlag, boolean cancelable, final int mask, final kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        // Each set mask bit replaces its argument with true: 0x8 for extraFlag and 0x10 for
        // cancelable. With mask 0, the passed values are kept.
        this(context, resId, extraInt, (mask & 0x8) != 0 ? true : extraFlag, (mask & 0x10) != 0 ? true : cancelable);
    }
}
