/*
 * Adapts a Kotlin no-argument function to an RxJava Action: run() invokes the function and
 * discards whatever it returns.
 */
package com.fenvolia.taskerm.rx;

final class FunctionAction implements io.reactivex.functions.Action {

    @Override
    public final void run() {
        this.function.invoke();
    }

    private final kotlin.jvm.functions.Function0<?> function;

    FunctionAction(kotlin.jvm.functions.Function0<?> function) {
        this.function = function;
    }
}
