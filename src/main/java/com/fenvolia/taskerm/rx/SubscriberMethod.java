/*
 * Immutable record pairing a reflected Method with a receiver object and a Subscribe annotation.
 * It only stores these three values and returns them through getters, with no logic of its own.
 */
package com.fenvolia.taskerm.rx;

import java.lang.reflect.Method;

public final class SubscriberMethod {
    private final Object receiver;

    public final Method getMethod() {
        return this.method;
    }

    private final Method method;
    private final Subscribe subscription;

    public SubscriberMethod(Object receiver, Method method, Subscribe subscription) {
        this.receiver = receiver;
        this.method = method;
        this.subscription = subscription;
    }

    public final Object getReceiver() {
        return this.receiver;
    }

    public final Subscribe getSubscription() {
        return this.subscription;
    }
}
