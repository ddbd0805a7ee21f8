/*
 * Adapts a Kotlin Function1 to an RxJava Consumer: each accepted item is passed to the wrapped
 * function, and the function's return value is dropped.
 */
package com.fenvolia.taskerm.securesettings;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

final class FunctionConsumer implements Consumer {

    private final Function1 function;

    @Override
    public final void accept(Object obj) {
        this.function.invoke(obj);
    }

    FunctionConsumer(Function1 function) {
        this.function = function;
    }

}
