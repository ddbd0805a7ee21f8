/*
 * Builds a new set for Disposables from SystemUtilsKt.newConcurrentSet each time it is invoked;
 * SubscriptionHelper hands the shared INSTANCE to lazy() to create the set it counts and prunes.
 */
package com.fenvolia.taskerm.helper;

import com.fenvolia.taskerm.util.SystemUtilsKt;

import java.util.Set;

final class DisposableSetFactory extends kotlin.jvm.internal.Lambda<Set<io.reactivex.disposables.Disposable>> implements kotlin.jvm.functions.Function0<Set<io.reactivex.disposables.Disposable>> {
    public static final DisposableSetFactory INSTANCE = new DisposableSetFactory();

    @Override
    public final Set<io.reactivex.disposables.Disposable> invoke() {
        Set<io.reactivex.disposables.Disposable> newConcurrentSet = SystemUtilsKt.newConcurrentSet();
        return newConcurrentSet;
    }

    DisposableSetFactory() {
        super(0);
    }
}
