/*
 * Adapts a Kotlin one-argument function to Android's dialog dismiss callback, passing the
 * dismissed dialog to it.
 */
package com.fenvolia.taskerm.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class DismissListener implements DialogInterface.OnDismissListener {
    private final Function1 callback;

    DismissListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The function's result is discarded; a null result makes the check throw.
        Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(dialogInterface), "invoke(...)");
    }
}
