/*
 * DialogSource whose activity and theme id are fixed at construction. The activity must be
 * non-null, while the theme id may be null.
 */
package com.fenvolia.taskerm.helper;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class FixedDialogSource extends DialogSource {
    private final Activity activity;
    private final Integer themeId;

    public FixedDialogSource(Integer themeId, Activity activity) {
        super(null);
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.themeId = themeId;
        this.activity = activity;
    }

    @Override
    public Integer getThemeId() {
        return this.themeId;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }
}
