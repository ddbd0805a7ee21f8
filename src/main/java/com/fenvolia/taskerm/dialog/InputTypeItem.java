/*
 * Wraps one input-type enum constant together with a context so that it prints as text: toString
 * turns the constant's text resource into a string through TaskerExtensions.
 */
package com.fenvolia.taskerm.dialog;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.TaskerExtensions;

/**
 * T must be an enum that implements InputTypeInfo, so any of the variant enums fits here.
 */
final class InputTypeItem<T extends Enum<T> & InputTypeInfo> {

    private final Context context;
    private final T inputType;

    public InputTypeItem(final Context context, final T inputType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(inputType, "inputType");

        this.context = context;
        this.inputType = inputType;
    }

    public final T getValue() {
        return inputType;
    }

    @Override
    public String toString() {
        return TaskerExtensions.getFormattedString(this.inputType.getTextResId(), this.context, new Object[0]);
    }
}
