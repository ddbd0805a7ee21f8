/*
 * Keeps the Activity given to the constructor, passes it up to SubscriptionHelper, and exposes it
 * to subclasses that show dialogs or start activities.
 */
package com.fenvolia.taskerm.helper;

import android.app.Activity;

public class ActivityHelper extends SubscriptionHelper {
    private final Activity activity;

    public final Activity getActivity() {
        return this.activity;
    }

    public ActivityHelper(Activity activity) {
        super(activity);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }
}
