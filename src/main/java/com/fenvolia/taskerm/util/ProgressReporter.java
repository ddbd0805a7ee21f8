/*
 * Base for reporters that send ProgressInfo values to a callback and carry an index chosen by
 * their owner. Subclasses build a ProgressInfo and pass it to reportProgress, which calls the
 * callback directly on the current thread.
 */
package com.fenvolia.taskerm.util;

public abstract class ProgressReporter<TProgress> {
    private final int index;
    private final kotlin.jvm.functions.Function1<ProgressInfo, kotlin.Unit> callback;

    public ProgressReporter(int index, kotlin.jvm.functions.Function1<? super ProgressInfo, kotlin.Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.index = index;
        this.callback = (kotlin.jvm.functions.Function1<ProgressInfo, kotlin.Unit>) callback;
    }

    public final int getIndex() {
        return this.index;
    }

    public final kotlin.jvm.functions.Function1<ProgressInfo, kotlin.Unit> getCallback() {
        return this.callback;
    }

    protected final void reportProgress(ProgressInfo progress) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(progress, "progress");
        this.callback.invoke(progress);
    }

    public final void setProgress(long progress) {
        // Passes the same number as both ProgressInfo arguments, so setProgress(40) sends
        // ProgressInfo(40, 40).
        reportProgress(new ProgressInfo(Long.valueOf(progress), progress));
    }
}
