/*
 * Adapts a Kotlin no-argument function to a Callable whose call() returns the function's result.
 */
package com.fenvolia.taskerm.rx;

import java.util.concurrent.Callable;

final class FunctionCallable<T> implements Callable<T> {
    private final kotlin.jvm.functions.Function0<T> function;

    FunctionCallable(kotlin.jvm.functions.Function0<T> function) {
        this.function = function;
    }

    @Override
    public final T call() {
        // Function0<T> already yields T, so the cast only restates the type.
        return (T) this.function.invoke();
    }
}
