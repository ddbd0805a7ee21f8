/*
 * Result carrying the throttled notification entries as an array, which must not be null; its
 * getter carries no output-variable annotation.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

public final class OutputGetThrottledNotifications {
    private final ThrottledNotification[] throttledNotifications;

    public OutputGetThrottledNotifications(ThrottledNotification[] throttledNotifications) {
        Intrinsics.checkParameterIsNotNull(throttledNotifications, "throttledNotifications");
        this.throttledNotifications = throttledNotifications;
    }

    public final ThrottledNotification[] getThrottledNotifications() {
        return throttledNotifications;
    }
}
