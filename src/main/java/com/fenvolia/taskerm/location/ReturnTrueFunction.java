package com.fenvolia.taskerm.location;

/**
 * Maps any tick value to true; the value itself is ignored.
 */
final class ReturnTrueFunction<T, R> implements a.a.d.f<T, R> {
    public static final ReturnTrueFunction instance = new ReturnTrueFunction();

    public final boolean isTrue(Long it) {
        b.f.b.k.b(it, "it");
        return true;
    }

    @Override
    public Object apply(Object o) {
        return Boolean.valueOf(isTrue((Long) o));
    }
}
