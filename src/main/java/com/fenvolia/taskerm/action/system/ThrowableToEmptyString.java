package com.fenvolia.taskerm.action.system;

import a.a.l_2;

// Turns a failed shortcut pick into an empty result.
final class ThrowableToEmptyString<T, R> implements a.a.d.f {
    /**
     * Shared stateless instance; it keeps no per-call data, so one instance serves every call.
     */
    public static final ThrowableToEmptyString INSTANCE = new ThrowableToEmptyString<>();

    ThrowableToEmptyString() {
    }

    @Override
    public Object apply(Object o) {
        return toEmptyString((Throwable) o);
    }

    /**
     * The throwable is ignored, and every failure maps to the same empty result.
     */
    public final l_2<String> toEmptyString(Throwable th) {
        return l_2.a("");
    }
}
