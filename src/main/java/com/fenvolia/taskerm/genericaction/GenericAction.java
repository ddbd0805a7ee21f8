/*
 * Base for parcelable actions that are identified by an id and carried to a runner component in an
 * intent. getStartIntent puts the id and the action itself into extras, lets modifyIntent add to
 * the intent, then targets getRunnerClass. run registers the action with
 * NotificationActionTracker.beginAction, then starts the runner and returns the tracker's Single.
 * runDontTrackProgress starts the same intent without registering.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.Result;

public abstract class GenericAction<TContext extends Context> implements Parcelable {
    private String id;
    private final transient ConflictResolution conflictResolution;

    public GenericAction(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.id = id;
        // Each instance gets its own ConflictResolution from the factory, which run passes to
        // beginAction.
        this.conflictResolution = (ConflictResolution) ConflictResolution.FACTORY.create();
    }

    public final String getId$app_marketNoTrialRelease() {
        return this.id;
    }

    public final void setId$app_marketNoTrialRelease(String id) {
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public void modifyIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
    }

    public final Intent getStartIntent(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intent intent = new Intent();
        intent.putExtra("EXTRA_ID", this.id);
        intent.putExtra("EXTRA_GENERIC_ACTION", (Parcelable) this);
        // Runs after the extras are set and before the component is set. A subclass can add flags
        // and extras, but the runner class always ends up as the target.
        modifyIntent(intent);
        intent.setComponent(new ComponentName(context, getRunnerClass()));
        return intent;
    }

    public abstract Single<Result> execute$app_marketNoTrialRelease(TContext tcontext) throws InterruptedException;

    protected ConflictResolution getConflictResolution() {
        return this.conflictResolution;
    }

    public final Single<Result> run(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intent startIntent = getStartIntent(context);
        Single<Result> beginAction = NotificationActionTracker.beginAction(this, getConflictResolution());
        startRunning(context, startIntent);
        return beginAction;
    }

    public abstract Class<?> getRunnerClass();

    public abstract void startRunning(Context context, Intent intent);

    public final void runDontTrackProgress(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        startRunning(context, getStartIntent(context));
    }
}
