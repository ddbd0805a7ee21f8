package com.fenvolia.taskerm.location;

import a.a.l_2;

import org.jetbrains.annotations.NotNull;

/**
 * Turns any error into a single emitting false, so callers see false rather than an error.
 */
final class FalseOnErrorFunction<T, R> implements a.a.d.f {
    public static final FalseOnErrorFunction instance = new FalseOnErrorFunction();

    @NotNull
    public final l_2<Boolean> falseOnError(Throwable it) {
        b.f.b.k.b(it, "it");
        return l_2.a(Boolean.valueOf(false));
    }

    @Override
    public Object apply(Object o) {
        return falseOnError((Throwable) o);
    }
}
