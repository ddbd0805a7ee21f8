/*
 * Pairs a string resource id, formatted against a Context, with a Kotlin function returning a
 * String. The text is looked up again on every getText or toString call rather than stored, and
 * the function is only held and returned, never invoked here.
 */
package com.fenvolia.taskerm.dialog;

import android.content.Context;

import com.fenvolia.taskerm.util.TaskerExtensions;

public final class ResourceText {
    private final Context context;
    private final kotlin.jvm.functions.Function0<String> action;

    public final kotlin.jvm.functions.Function0<String> getAction() {
        return action;
    }

    public final String getText() {
        // Formats with an empty argument array, so the resource is used without placeholders
        // filled.
        return TaskerExtensions.getFormattedString(labelId, context, new Object[0]);
    }

    private final int labelId;

    public ResourceText(Context context, int labelId, kotlin.jvm.functions.Function0<String> action) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(action, "action");
        this.context = context;
        this.labelId = labelId;
        this.action = action;
    }

    @Override
    public String toString() {
        return getText();
    }
}
