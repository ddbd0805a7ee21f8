/*
 * FACTORY is built once, when the class loads, and each create call yields a new
 * StopExistingResolution, so every caller that goes through the factory gets the same kind of
 * policy.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Conflict policy for NotificationActionTracker.beginAction; FACTORY gives the default one.
 * Holds FACTORY. The no-argument constructor is private, so new instances come only through the
 * marker constructor.
 */
public abstract class ConflictResolution {
    private ConflictResolution() {
    }

    public ConflictResolution(DefaultConstructorMarker marker) {
        // The marker is never read; it only gives this constructor a signature of its own.
        this();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Each call returns a new StopExistingResolution and does not cache one.
         */
        public final StopExistingResolution create() {
            return new StopExistingResolution();
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Passing null as the marker works because the marker is never read.
     */
    public static final Factory FACTORY = new Factory(null);
}
