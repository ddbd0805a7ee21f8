/*
 * Creates a new Job with no parent each time it is invoked. CoroutineScopeHolder passes it to a
 * lazy, so one Job is made per holder.
 */
package com.fenvolia.taskerm.coroutine;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

final class JobFactory extends Lambda<Job> implements Function0<Job> {
    public static final JobFactory INSTANCE = new JobFactory();

    @Override
    public Job invoke() {
        return createJob();
    }

    public final Job createJob() {
        return JobKt.Job((kotlinx.coroutines.Job) null);
    }
    JobFactory() {
        super(0);
    }
}
