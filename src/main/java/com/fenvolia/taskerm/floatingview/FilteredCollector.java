/*
 * RxJava consumer that appends each received LogcatMonitor.LogLine to a shared list, but only
 * while the shared BooleanRef is true. Lines that arrive while the flag is false are discarded,
 * not queued.
 */
package com.fenvolia.taskerm.floatingview;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.fenvolia.taskerm.logcatmonitor.LogcatMonitor;

import java.util.ArrayList;

final class FilteredCollector<T> implements Consumer {
    final Ref.BooleanRef collecting;
    final ArrayList items;

    @Override
    final public void accept(Object item) throws Exception {
        this.collect((LogcatMonitor.LogLine) item);
    }

    public final void collect(LogcatMonitor.LogLine it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The flag is read on every line, so toggling it takes effect from the next emitted line
        // without resubscribing.
        if (!this.collecting.element) {
            return;
        }
        this.items.add(it);
    }

    FilteredCollector( Ref.BooleanRef collecting,  ArrayList items) {
        this.collecting = collecting;
        this.items = items;
    }
}
