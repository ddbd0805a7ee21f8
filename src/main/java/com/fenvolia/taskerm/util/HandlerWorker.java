/*
 * Runs work on a named background HandlerThread that is started only when a Handler, Looper or
 * Scheduler is first requested. The worker lazily builds a LooperThread, which in turn lazily
 * starts the thread and binds a Handler to its looper. The RxJava Scheduler is built from that
 * same looper. quit() stops the thread and clears both lazies, so the next request builds a new
 * thread, handler and scheduler.
 */
package com.fenvolia.taskerm.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class HandlerWorker<TMessage> {

    private final String name;
    private final Function1<TMessage, Unit> handleMessage;

    @SuppressWarnings("unchecked")
    public HandlerWorker(String name, Function1<? super TMessage, Unit> handleMessage) {
        this.name = name;
        // The unchecked cast narrows the contravariant callback so it can be invoked with TMessage
        // values; the callback may be null.
        this.handleMessage = (Function1<TMessage, Unit>) handleMessage;
    }

    public final Function1<TMessage, Unit> getHandleMessage() {
        return handleMessage;
    }

    /**
     * Built on the first getHandler call; the thread name is "handler" followed by the worker
     * name.
     */
    private final SynchronizedLazy<LooperThread<TMessage>> handlerHolder = HandlerKt.lazy(() -> new LooperThread<TMessage>(buildHandlerName(), getHandleMessage()));

    private final String buildHandlerName() {
        return "handler" + name;
    }

    public final void quit() {
        // nothing to stop if the handler was never requested
        if (!this.started) return;
        // quitSafely lets messages that are already due finish before the looper stops; the reset
        // afterwards means a later getHandler starts a fresh thread.
        handlerHolder.getValue().getThread().quitSafely();
        handlerHolder.reset();
        scheduler.reset();
    }

    private boolean started = false;
    public final Handler getHandler() {
        // Marks the worker as started so quit() knows a thread exists; getLooper and getScheduler
        // reach the handler through here as well.
        started = true;
        return handlerHolder.getValue().getHandler();
    }

    public final Looper getLooper() {
        return getHandler().getLooper();
    }

    /**
     * Built from the current looper; quit() resets it so the next use targets the new looper.
     */
    private final SynchronizedLazy<Scheduler> scheduler = HandlerKt.lazy(() -> AndroidSchedulers.from(getLooper()));
    public final Scheduler getScheduler() {
        return scheduler.getValue();
    }

    /**
     * Holds one thread and its Handler for a single lifetime of the worker; both are created
     * lazily, and asking for the handler starts the thread first.
     */
    private static final class LooperThread<TMessage> {
        private final Function1<TMessage, Unit> handleMessage;
        private final String name;

        @SuppressWarnings("unchecked")
        public LooperThread(String name, Function1<? super TMessage, Unit> handleMessage) {
            this.name = name;
            this.handleMessage = (Function1<TMessage, Unit>) handleMessage;
        }

        public final String getName() {
            return name;
        }

        public final Function1<TMessage, Unit> getHandleMessage() {
            return handleMessage;
        }

        private final Lazy<HandlerThread> threadLazy = LazyKt.lazy(() -> {
            // The thread runs at Android's background priority and is started before its looper is
            // used.
            HandlerThread thread = new HandlerThread(getName(), Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            return thread;
        });

        public final HandlerThread getThread() {
            return threadLazy.getValue();
        }

        private final Lazy<Handler> handlerLazy = LazyKt.lazy(() -> {
            Function1<TMessage, Unit> callback = this.getHandleMessage();
            // Without a callback, a plain Handler is returned, so only posted Runnables do any
            // work.
            if (callback == null) {
                return new Handler(getThread().getLooper());
            } else {
                return new Handler(getThread().getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each message's obj is passed to the callback as TMessage, so senders
                        // must put that type in obj; a null obj is passed on as null.
                        if (msg == null) return;
                        //noinspection unchecked
                        TMessage data = (TMessage) msg.obj;
                        callback.invoke(data);
                    }
                };
            }
        });

        public final Handler getHandler() {
            return this.handlerLazy.getValue();
        }
    }
}
