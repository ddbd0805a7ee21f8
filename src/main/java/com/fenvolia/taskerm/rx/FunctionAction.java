package com.fenvolia.taskerm.rx;

/**
 * Adapts a no-argument function to an action and ignores its result.
 */
final class FunctionAction implements a.a.d.a_2 {

    @Override
    public final void run() {
        this.function.invoke();
    }

    private final b.f.a.a_2<?> function;

    FunctionAction(b.f.a.a_2<?> function) {
        this.function = function;
    }
}
