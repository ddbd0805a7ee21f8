/*
 * Abstract base for the notification variants. The private no-arg constructor is reachable only
 * through the marker constructor, and the shown subclasses pass null to it.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class SealedNotification {
    private SealedNotification() {
    }

    public SealedNotification(DefaultConstructorMarker marker) {
        this();
    }
}
