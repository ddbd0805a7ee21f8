/*
 * Public counterpart of the package-private click adapter, forwarding Android dialog clicks to a
 * Kotlin two-argument function.
 */
package com.fenvolia.taskerm.dialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class PublicClickListener implements DialogInterface.OnClickListener {
    private final Function2 callback;

    public PublicClickListener(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked index is boxed; the function's result is dropped, and a null one makes the
        // check throw.
        Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(dialogInterface, Integer.valueOf(i)), "invoke(...)");
    }
}
