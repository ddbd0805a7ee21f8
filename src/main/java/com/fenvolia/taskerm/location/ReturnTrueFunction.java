/*
 * Shared mapper that turns any Long into true. LocationMaps applies the single instance to the
 * first matching interval tick and ignores the tick's value.
 */
package com.fenvolia.taskerm.location;

final class ReturnTrueFunction<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final ReturnTrueFunction instance = new ReturnTrueFunction();

    public final boolean isTrue(Long it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return true;
    }

    @Override
    public Object apply(Object o) {
        return Boolean.valueOf(isTrue((Long) o));
    }
}
