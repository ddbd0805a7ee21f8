/*
 * Kotlin zero-argument lambda, shared as the singleton INSTANCE, that yields the fixed text for
 * missing notification-listener access; invoke returns getMessage().
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.internal.Lambda;

final class NotificationAccessMessage extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final NotificationAccessMessage INSTANCE = new NotificationAccessMessage();

    @Override
    public Object invoke() {
        return getMessage();
    }

    public final String getMessage() {
        return "need notification access";
    }

    NotificationAccessMessage() {
        super(0);
    }
}
