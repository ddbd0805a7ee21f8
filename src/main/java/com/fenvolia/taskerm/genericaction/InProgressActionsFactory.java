/*
 * A zero-argument function object that creates a new GenericActionsInProgress each time it is
 * invoked. NotificationActionTracker gives its shared INSTANCE to a lazy initializer, so the
 * registry is built on first use.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InProgressActionsFactory extends Lambda implements Function0 {
    public static final InProgressActionsFactory INSTANCE = new InProgressActionsFactory();

    public final GenericActionsInProgress create() {
        return new GenericActionsInProgress();
    }

    InProgressActionsFactory() {
        // Arity 0 matches Function0, so invoke takes no arguments.
        super(0);
    }

    @Override
    public Object invoke() {
        return create();
    }
}
