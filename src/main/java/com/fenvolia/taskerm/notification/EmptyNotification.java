/*
 * Stateless SealedNotification variant that carries no data beyond its type.
 */
package com.fenvolia.taskerm.notification;

public final class EmptyNotification extends SealedNotification {
    protected EmptyNotification() {
        super(null);
    }
}
