/*
 * Pairs a TextView with an optional Callback that supplies a Dialog, so the two can be passed
 * around as one value.
 */
package com.fenvolia.taskerm.util;

import android.app.Dialog;
import android.widget.TextView;

public final class TextDialogHolder {
    private final TextView textView;
    private final Callback<Dialog> dialogSupplier;

    public TextDialogHolder(TextView textView, Callback<Dialog> dialogSupplier) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "textView");
        this.textView = textView;
        // Not null-checked, unlike textView, so callers of getDialogSupplier must handle null.
        this.dialogSupplier = dialogSupplier;
    }

    public final TextView getTextView() {
        return this.textView;
    }

    public final Callback<Dialog> getDialogSupplier() {
        return this.dialogSupplier;
    }
}
