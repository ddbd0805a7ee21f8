/*
 * Android Handler that passes each message to a callback together with a target object held only
 * weakly. handleMessage reads the weak reference on every message, and once the target has been
 * collected the message is dropped without calling func.
 */
package com.fenvolia.taskerm.dialog;

import android.os.Handler;
import android.os.Message;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class WeakHandler<T> extends Handler {

    private final kotlin.jvm.functions.Function2<T, Message, kotlin.Unit> func;
    private final T target;
    private final WeakReference<T> targetRef;

    public WeakHandler(T target, kotlin.jvm.functions.Function2<? super T, ? super Message, kotlin.Unit> func) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.target = null;
        Intrinsics.checkNotNullParameter(func, "func");
        this.func = (kotlin.jvm.functions.Function2<T, Message, kotlin.Unit>) func;
        // The target is held only through the weak reference, so queued messages do not keep it
        // alive.
        this.targetRef = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        T obj = this.targetRef.get();
        if (obj != null) {
            this.func.invoke(obj, message);
        }
    }
}
