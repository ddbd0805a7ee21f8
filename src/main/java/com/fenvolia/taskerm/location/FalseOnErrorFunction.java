/*
 * Shared error handler that turns any Throwable into a Single emitting false. LocationMaps passes
 * the single instance to onErrorResumeNext, so a failure becomes a false result instead of an
 * error.
 */
package com.fenvolia.taskerm.location;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

final class FalseOnErrorFunction<T, R> implements io.reactivex.functions.Function {
    public static final FalseOnErrorFunction instance = new FalseOnErrorFunction();

    @NotNull
    public final Single<Boolean> falseOnError(Throwable it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return Single.just(Boolean.valueOf(false));
    }

    @Override
    public Object apply(Object o) {
        return falseOnError((Throwable) o);
    }
}
