/*
 * Binds a reflective Method to a fixed target so callers can invoke it with two, three or any
 * number of arguments.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodCaller<Z> {
    private final Z target;
    private final Method method;

    /**
     * target is not checked; Method.invoke accepts null when the method is static.
     */
    public MethodCaller(Z target, Method method) {
        Intrinsics.checkNotNullParameter(method, "method");
        this.target = target;
        this.method = method;
    }

    /**
     * The method's return value is discarded, and reflection exceptions propagate as declared.
     */
    public final <T1, T2> void invokeWith(T1 t1, T2 t2) throws IllegalAccessException, InvocationTargetException {
        this.method.invoke(this.target, t1, t2);
    }

    public final <T1, T2, T3> void invokeWith(T1 t1, T2 t2, T3 t3) throws IllegalAccessException, InvocationTargetException {
        this.method.invoke(this.target, t1, t2, t3);
    }

    /**
     * Runs the method with any arguments and returns its result; failures are rethrown unchanged.
     */
    public final Object call(Object... args) {
        try {
            // An exception thrown by the method itself arrives wrapped in
            // InvocationTargetException, and that wrapper is what callers receive.
            return this.method.invoke(this.target, args);
        } catch (Throwable e) {
            // The leading throw lets the compiler see that no path falls through; sneakyThrow
            // itself never returns.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, and T is inferred as RuntimeException at the call
        // site, so call needs no throws clause.
        throw (T) thrown;
    }
}
