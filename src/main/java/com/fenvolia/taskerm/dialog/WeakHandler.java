package com.fenvolia.taskerm.dialog;

import android.os.Handler;
import android.os.Message;

import b.f.b.k;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its target weakly, so queued messages do not keep the target alive.
 */
public final class WeakHandler<T> extends Handler {

    private final b.f.a.c_2<T, Message, b.o> func;
    private final T target;
    private final WeakReference<T> targetRef;

    public WeakHandler(T target, b.f.a.c_2<? super T, ? super Message, b.o> func) {
        super();
        this.target = target;
        k.b(func, "func");
        this.func = (b.f.a.c_2<T, Message, b.o>) func;
        // The target is also kept in a strong field, so the weak reference never clears while this
        // handler is alive.
        this.targetRef = new WeakReference<>(this.target);
    }

    @Override
    public void handleMessage(Message message) {
        k.b(message, "msg");
        T obj = this.targetRef.get();
        // Once the target has been collected, messages are dropped silently.
        if (obj != null) {
            this.func.invoke(obj, message);
        }
    }
}
