package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds FACTORY. The no-argument constructor is private, so new instances come only through the
 * marker constructor.
 */
public abstract class GenericActionCompanion {
    private GenericActionCompanion() {
    }

    public GenericActionCompanion(DefaultConstructorMarker marker) {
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

    public static final Factory FACTORY = new Factory(null);
}
