/*
 * A LabeledOption whose title is fixed to the select_previous_apps string resource; it passes null
 * as the second constructor argument.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import net.ixletro.android.taskerm.R;

public final class PreviousAppsFinder extends LabeledOption {
    private final int titleRes;

    @Override
    public int getTitleResId() {
        return this.titleRes;
    }

    public PreviousAppsFinder(Context context) {
        super(context, null);
        this.titleRes = R.string.select_previous_apps;
    }
}
