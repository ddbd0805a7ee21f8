/*
 * Holds the single process-wide map from path to PathObserverList, plus logging helpers tagged
 * FFileObserver. The map instance is also the lock used for registering, removing and delivering
 * events.
 */
package com.fenvolia.taskerm.util;

import java.util.HashMap;

public final class ObserverRegistry {

    private static final HashMap<String, PathObserverList> observers = new HashMap<>();

    /**
     * Returned as a raw HashMap, so callers cast its entries to PathObserverList.
     */
    public static final HashMap getObservers() {
        return observers;
    }

    public static final void logError(String message, Throwable throwable) {
        log(message, throwable);
    }

    static final void log(String message, Throwable throwable) {
        TextUtils2.log(message, "FFileObserver", false, throwable);
    }
}
