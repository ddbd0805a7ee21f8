/*
 * Base for dialog wrappers, holding the Activity they belong to, which must be non-null at
 * construction.
 */
package com.fenvolia.taskerm.dialog;

import android.app.Activity;

public class DialogBase {
    private final Activity activity;

    public final Activity getActivity() {
        return activity;
    }

    public DialogBase(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }
}
