/*
 * Reports progress against a duration that can change after creation; finish reports completion at
 * that duration.
 */
package com.fenvolia.taskerm.util;

public final class TimedProgressReporter extends ProgressReporter<Long> {
    private Long duration;

    public TimedProgressReporter(int index, Long duration, kotlin.jvm.functions.Function1<? super ProgressInfo, kotlin.Unit> callback) {
        super(index, callback);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.duration = duration;
    }

    public final void setDuration(Long l) {
        this.duration = l;
    }

    public void onProgress(long progress) {
        // Sends the current duration, which may be null, together with the progress value;
        // duration 5000 and progress 1200 give ProgressInfo(5000, 1200).
        reportProgress(new ProgressInfo(this.duration, progress));
    }

    public final void finish() {
        // Without a duration, finish reports 100 through setProgress, giving ProgressInfo(100,
        // 100); with duration 5000 it gives ProgressInfo(5000, 5000).
        long j = 100;
        Long l = this.duration;
        if (l != null) {
            j = l.longValue();
        }
        setProgress(j);
    }
}
