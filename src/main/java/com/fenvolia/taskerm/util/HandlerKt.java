/*
 * Small factories for lazy values and for lazily created handler workers.
 */
package com.fenvolia.taskerm.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class HandlerKt {
    public static <T> SynchronizedLazy<T> lazy(Function0<? extends T> action) {
        // A null lock makes the lazy synchronize on itself.
        return new SynchronizedLazy<>(action, null);
    }

    public static <TMessage> LazyHandlerWorker<TMessage> handlerWorker(String name, Function1<? super TMessage, Unit> handleMessage) {
        return new LazyHandlerWorker<>(name, handleMessage);
    }

    /**
     * The worker is built without a message callback, so its Handler only runs posted work.
     */
    public static DefaultLazyHandlerWorker defaultHandlerWorker(String name) {
        return new DefaultLazyHandlerWorker(name);
    }
}
