/*
 * Progress reporter that forwards ready-made ProgressInfo values and can start a timed reporter
 * for the same index and callback.
 */
package com.fenvolia.taskerm.util;

public final class SimpleProgressReporter extends ProgressReporter<ProgressInfo> {
    public SimpleProgressReporter(int index, kotlin.jvm.functions.Function1<? super ProgressInfo, kotlin.Unit> callback) {
        super(index, callback);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
    }

    public void report(ProgressInfo progress) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(progress, "progress");
        reportProgress(progress);
    }

    public final TimedProgressReporter startTimer(Long duration) {
        // The new reporter shares this one's index and callback, so its updates reach the same
        // receiver; duration may be null.
        return new TimedProgressReporter(getIndex(), duration, getCallback());
    }
}
