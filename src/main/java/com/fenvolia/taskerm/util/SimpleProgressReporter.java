package com.fenvolia.taskerm.util;

/**
 * Reporter for ready-made ProgressInfo values; it can hand its index and callback on to a timed
 * reporter.
 */
public final class SimpleProgressReporter extends ProgressReporter<ProgressInfo> {
    public SimpleProgressReporter(int index, b.f.a.b_2<? super ProgressInfo, b.o> callback) {
        super(index, callback);
        b.f.b.k.b(callback, "callback");
    }

    public void report(ProgressInfo progress) {
        b.f.b.k.b(progress, "progress");
        reportProgress(progress);
    }

    /**
     * The new reporter shares this one's index and callback, so both report to the same receiver.
     */
    public final TimedProgressReporter startTimer(Long duration) {
        return new TimedProgressReporter(getIndex(), duration, getCallback());
    }
}
