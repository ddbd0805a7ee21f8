/*
 * Adapts a Kotlin two-argument function to Android's dialog click callback, for use within this
 * package.
 */
package com.fenvolia.taskerm.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class ClickListener implements DialogInterface.OnClickListener {
    private final Function2 callback;

    ClickListener(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The int which is boxed before the call; the result is dropped, and a null one makes the
        // check throw.
        Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(dialogInterface, Integer.valueOf(i)), "invoke(...)");
    }
}
