package com.fenvolia.taskerm.floatingview;

import a.a.d.e_2;

import b.f.b.k;
import b.f.b.w;

import com.fenvolia.taskerm.logcatmonitor.LogcatMonitor;

import java.util.ArrayList;

/**
 * Adds each log line to the shared list only while the shared flag is set.
 */
final class FilteredCollector<T> implements e_2 {
    final w.a_2 collecting;
    final ArrayList items;

    @Override
    final public void accept(Object item) throws Exception {
        this.collect((LogcatMonitor.LogLine) item);
    }

    public final void collect(LogcatMonitor.LogLine it) {
        k.b(it, "it");
        if (!this.collecting.a) {
            return;
        }
        this.items.add(it);
    }

    FilteredCollector( w.a_2 collecting,  ArrayList items) {
        this.collecting = collecting;
        this.items = items;
    }
}
