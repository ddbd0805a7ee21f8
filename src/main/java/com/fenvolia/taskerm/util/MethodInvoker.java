/*
 * Pairs a reflective Method with a fixed receiver and calls it with zero or one argument, casting
 * the result to whatever type the caller expects. Failures are rethrown through sneakyThrow, so
 * callers need no checked-exception handling.
 */
package com.fenvolia.taskerm.util;

import java.lang.reflect.Method;

public final class MethodInvoker<Z> {
    private final Method method;

    private final Z receiver;

    @SuppressWarnings("Unchecked")
    public final <R> R invoke() {
        try {
            // The cast is unchecked, so a wrong expected type only surfaces as a
            // ClassCastException where the caller uses the value. Exceptions thrown by the target
            // arrive wrapped in InvocationTargetException and are rethrown still wrapped.
            return (R) this.method.invoke(this.receiver);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Calls a static method, which takes no receiver.
     */
    @SuppressWarnings("Unchecked")
    public final <R> R invokeStatic() {
        try {
            return (R) this.method.invoke(null);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("Unchecked")
    public final <T, R> R invokeWith(T parameter) {
        try {
            // Passes exactly one argument, so a Method with a different parameter count fails with
            // IllegalArgumentException, which is rethrown.
            return (R) this.method.invoke(this.receiver, parameter);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public MethodInvoker(Z receiver, Method method) {
        this.receiver = receiver;
        this.method = method;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type lets callers write throw sneakyThrow(e); this method itself never
        // returns normally.
        throw (T) thrown;
    }
}
