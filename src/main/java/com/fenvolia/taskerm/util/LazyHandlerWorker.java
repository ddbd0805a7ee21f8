/*
 * Defers creating the HandlerWorker itself until first use, and exposes that worker's handler,
 * looper and scheduler through the lazy value.
 */
package com.fenvolia.taskerm.util;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LazyHandlerWorker<TMessage> extends SynchronizedLazy<HandlerWorker<TMessage>> {
    public LazyHandlerWorker(String name, Function1<? super TMessage, Unit> handleMessage) {
        super(() -> new HandlerWorker<TMessage>(name, handleMessage), null);
    }

    public final Handler getHandler() {
        return getValue().getHandler();
    }

    public final Looper getLooper() {
        return getValue().getLooper();
    }

    public final Scheduler getScheduler() {
        return getValue().getScheduler();
    }

    public final void quit() {
        // Skipping when uninitialized avoids building a worker only to stop it; the reset
        // afterwards lets the next access create a new worker.
        if (!isInitialized()) return;
        //noinspection ConstantConditions
        getValue().quit();
        reset();
    }
}
