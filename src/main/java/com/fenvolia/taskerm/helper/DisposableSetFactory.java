package com.fenvolia.taskerm.helper;

import com.fenvolia.taskerm.util.SystemUtilsKt;

import java.util.Set;

/**
 * Supplies a concurrent set, because the cleanup pass scans it on a background thread while other
 * threads add to it.
 */
final class DisposableSetFactory extends b.f.b.l implements b.f.a.a_2<Set<a.a.b.b_2>> {
    public static final DisposableSetFactory INSTANCE = new DisposableSetFactory();

    @Override
    public final Set<a.a.b.b_2> invoke() {
        Set<a.a.b.b_2> newConcurrentSet = SystemUtilsKt.newConcurrentSet();
        return newConcurrentSet;
    }

    DisposableSetFactory() {
        super(0);
    }
}
