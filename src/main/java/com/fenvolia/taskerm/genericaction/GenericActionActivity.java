/*
 * Generic action whose runner is an activity. startRunning launches getRunnerClass as a new task,
 * and ActivityGenericAction calls the lifecycle and result hooks here, which do nothing unless
 * overridden. modifyIntent adds the window flags that the runner applies in its onCreate. Both
 * constructors start with no window flags, and the no-argument one uses a random UUID as its id.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.UUID;

public abstract class GenericActionActivity extends GenericAction<ActivityGenericAction> {
    private final Integer[] windowFlags;

    public GenericActionActivity() {
        super(UUID.randomUUID().toString());
        // Subclasses supply flags by overriding getWindowFlags, since this array is always empty.
        this.windowFlags = new Integer[0];
    }

    public GenericActionActivity(String id) {
        super(id);
        this.windowFlags = new Integer[0];
    }

    public void onCreate(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
    }

    public boolean getFinishOnStop() {
        return false;
    }

    public void onStop(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
    }

    public void onResume(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
    }

    public void onPause(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "activityGenericAction");
    }

    public void onActivityResult(Activity activity, int i, int i2, Intent intent) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    public void onRequestPermissionsResult(Activity activity, int i, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
    }

    @Override
    public Class<? extends ActivityGenericAction> getRunnerClass() {
        return ActivityGenericAction.class;
    }

    @Override
    public void startRunning(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // setFlags below replaces every flag already on the intent, including the one modifyIntent
        // added. The new value contains that flag again, so it survives.
        Intrinsics.checkParameterIsNotNull(intent, "startIntent");
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK
        intent.setFlags(402653184);
        context.startActivity(intent);
    }

    @Override
    public void modifyIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(268435456);
        // Stored as a Serializable Integer[]. ActivityGenericAction reads the extra back with a
        // cast to Integer[], so the type must stay an array of Integer.
        intent.putExtra(NotificationActionTracker.getWindowFlagsExtra(), (Serializable) getWindowFlags());
    }

    public Integer[] getWindowFlags() {
        return this.windowFlags;
    }
}
