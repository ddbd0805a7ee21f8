/*
 * Forwards an activity's lifecycle, activity-result and permission-result callbacks to the action
 * that ActionRunner.getAction() currently returns. Each forwarding method first checks its
 * non-null parameters, then does nothing when there is no action. The four lifecycle methods
 * return Unit.INSTANCE when they forwarded the call and null when no action was present, so a
 * caller can tell the two cases apart.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * TAction is bounded by GenericActionActivity, so the casts of getAction() below match the
 * declared type argument.
 */
public final class ActivityGenericActionHandler<TAction extends GenericActionActivity>
        extends ActionRunner<ActivityGenericAction, TAction> {
    public ActivityGenericActionHandler(ActivityGenericAction context, Intent intent) {
        super(context, intent);
        // Java requires the super call to come first, so context reaches ActionRunner before this
        // null check runs.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Reading the action again on every callback means a callback arriving while no action is
        // held is silently dropped.
        GenericActionActivity genericActivity = (GenericActionActivity) getAction();
        if (genericActivity != null) {
            genericActivity.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public final void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        GenericActionActivity genericActivity = (GenericActionActivity) getAction();
        if (genericActivity != null) {
            genericActivity.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns null rather than Unit.INSTANCE when there is no action; onPause, onResume and onStop
     * follow the same rule.
     */
    public final Unit onCreate(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
        GenericActionActivity genericActivity = (GenericActionActivity) getAction();
        if (genericActivity != null) {
            genericActivity.onCreate(activityGenericAction);
            return Unit.INSTANCE;
        }
        return null;
    }

    public final Unit onPause(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
        GenericActionActivity genericActivity = (GenericActionActivity) getAction();
        if (genericActivity != null) {
            genericActivity.onPause(activityGenericAction);
            return Unit.INSTANCE;
        }
        return null;
    }

    public final Unit onResume(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
        GenericActionActivity genericActivity = (GenericActionActivity) getAction();
        if (genericActivity != null) {
            genericActivity.onResume(activityGenericAction);
            return Unit.INSTANCE;
        }
        return null;
    }

    public final Unit onStop(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
        GenericActionActivity genericActivity = (GenericActionActivity) getAction();
        if (genericActivity != null) {
            genericActivity.onStop(activityGenericAction);
            return Unit.INSTANCE;
        }
        return null;
    }
}
