/*
 * Option whose toString shows the select_used_apps string, formatted by the base class with the
 * given context.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import net.ixletro.android.taskerm.R;

public final class UsedAppsOption extends LabeledOption {

    private final int titleResId;

    public UsedAppsOption(Context context) {
        super(context, null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.titleResId = R.string.select_used_apps;
    }

    @Override
    public int getTitleResId() {
        return this.titleResId;
    }
}
