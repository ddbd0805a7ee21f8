/*
 * RxJava predicate that passes only lists holding at least one element; INSTANCE is a shared
 * raw-typed singleton.
 */
package com.fenvolia.taskerm.rx;

import java.util.List;

final class NonEmptyFilter<T> implements io.reactivex.functions.Predicate<List<T>> {
    public static final NonEmptyFilter INSTANCE = new NonEmptyFilter();

    @Override
    public final boolean test(List<T> it) {
        return kotlin.collections.CollectionsKt.any(it);
    }
}
