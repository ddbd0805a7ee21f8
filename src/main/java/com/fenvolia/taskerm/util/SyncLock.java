/*
 * Exposes one static monitor object, so all code synchronizing on getLock shares one lock.
 */
package com.fenvolia.taskerm.util;

public final class SyncLock {
    private static final Object lock = new Object();

    public static final Object getLock() {
        return lock;
    }
}
