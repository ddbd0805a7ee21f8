/*
 * Base for objects that adjust a JobInfo.Builder. configure rejects a null builder and then
 * delegates to the subclass's applyConfig. Subclasses must call the marker constructor, because
 * the no-argument constructor is private.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.job.JobInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class JobInfoConfigurator {
    private JobInfoConfigurator() {
    }

    public JobInfoConfigurator(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Subclasses put their constraints here; callers should go through configure.
     */
    protected abstract void applyConfig(JobInfo.Builder builder);

    public final void configure(JobInfo.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        applyConfig(builder);
    }
}
