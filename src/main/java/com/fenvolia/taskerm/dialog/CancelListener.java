/*
 * Adapts a Kotlin one-argument function to Android's dialog cancel callback, passing the cancelled
 * dialog straight through to it.
 */
package com.fenvolia.taskerm.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class CancelListener implements DialogInterface.OnCancelListener {
    private final Function1 callback;

    CancelListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The function's result is discarded; a null result makes the Kotlin check throw.
        Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(dialogInterface), "invoke(...)");
    }
}
