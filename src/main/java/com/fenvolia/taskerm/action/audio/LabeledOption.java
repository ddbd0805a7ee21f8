/*
 * Base for option entries whose text form is a string resource chosen by each subclass. toString
 * formats getTitleResId with the stored context and no format arguments on every call.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import com.fenvolia.taskerm.util.TaskerExtensions;

public abstract class LabeledOption {
    private LabeledOption(Context context) {
        this.context = context;
    }

    public LabeledOption(Context context, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context);
    }

    private final Context context;

    public abstract int getTitleResId();

    public String toString() {
        return TaskerExtensions.getFormattedString(getTitleResId(), context, new Object[0]);
    }
}
