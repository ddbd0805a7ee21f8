package com.fenvolia.taskerservercommon.license;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Reports whether a license operation succeeded.
 */
public final class ResponseTaskerServerLicense {
    private final boolean success;

    public ResponseTaskerServerLicense(boolean success) {
        this.success = success;
    }

    // A set bit 1 in mask makes success fall back to its default of true.
    public ResponseTaskerServerLicense(boolean success, int mask, DefaultConstructorMarker marker) {
        // The fallback is true, so a caller who leaves success out gets true, not the boolean
        // default false.
        this((mask & 1) != 0 ? true : success);
    }

    public final boolean getSuccess() {
        return this.success;
    }

    public ResponseTaskerServerLicense() {
        // The false passed here is ignored: mask 1 replaces it, so this constructor yields success
        // == true.
        this(false, 1, null);
    }
}
