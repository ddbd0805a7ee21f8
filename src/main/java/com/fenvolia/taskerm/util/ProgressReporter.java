package com.fenvolia.taskerm.util;

/**
 * Forwards progress updates to a callback; the index is carried unchanged so a receiver can tell
 * which reporter sent an update.
 */
public abstract class ProgressReporter<TProgress> {
    private final int index;
    private final b.f.a.b_2<ProgressInfo, b.o> callback;

    public ProgressReporter(int index, b.f.a.b_2<? super ProgressInfo, b.o> callback) {
        b.f.b.k.b(callback, "callback");
        this.index = index;
        this.callback = (b.f.a.b_2<ProgressInfo, b.o>) callback;
    }

    public final int getIndex() {
        return this.index;
    }

    public final b.f.a.b_2<ProgressInfo, b.o> getCallback() {
        return this.callback;
    }

    protected final void reportProgress(ProgressInfo progress) {
        b.f.b.k.b(progress, "progress");
        this.callback.invoke(progress);
    }

    /**
     * Uses the progress value as the total too, so the update reads as complete, for example 40 of
     * 40.
     */
    public final void setProgress(long progress) {
        reportProgress(new ProgressInfo(Long.valueOf(progress), progress));
    }
}
