/*
 * Shows a shortcut picker dialog and returns the chosen shortcut string as output. doIt uses
 * blockingGet, so the calling thread waits until the dialog produces its single value. The input
 * is null-checked but otherwise unused.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import com.fenvolia.taskerm.dialog.DialogFactory;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

public final class ShortcutDialog extends FunctionBase<InputShortcutDialog, OutputShortcutDialog> {
    @Override
    protected int getNameResId() {
        return R.string.shortcut_dialog;
    }

    @Override
    protected Class<InputShortcutDialog> getInputClass() {
        return InputShortcutDialog.class;
    }

    @Override
    public Class<OutputShortcutDialog> getOutputClass() {
        return OutputShortcutDialog.class;
    }

    @Override
    public OutputShortcutDialog doIt(Context context, InputShortcutDialog input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The dialog's value is cast to String before it is wrapped in the output.
        String shortcutDetails = (String) DialogFactory.pickShortcutDialog(context).blockingGet();
        return new OutputShortcutDialog(shortcutDetails);
    }

}
