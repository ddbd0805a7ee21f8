/*
 * Abstract base holding settings that dialog configs share: a non-null context, a resource id, and
 * whether the dialog may be cancelled. All three are fixed at construction.
 */
package com.fenvolia.taskerm.dialog;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialogConfig {

    private final Context context;
    /**
     * This value is not checked, so any int is accepted.
     */
    private final int resId;
    private final boolean cancelable;

    public BaseDialogConfig(final Context context, final int resId, final boolean cancelable) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
        this.resId = resId;
        this.cancelable = cancelable;
    }

    public final Context getContext() {
        return this.context;
    }

    public final int getResId() {

        return this.resId;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }
}
