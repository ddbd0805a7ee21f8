/*
 * Holds only an empty companion object, created once when the class initialises; it has no
 * constants or methods.
 */
package com.fenvolia.taskerservercommon;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConstantsCommonTaskerServer {

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker gVar) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
}
