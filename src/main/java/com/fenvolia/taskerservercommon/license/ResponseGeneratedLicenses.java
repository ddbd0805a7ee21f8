/*
 * Immutable response carrying the array of generated license keys. The constructor rejects a null
 * array with an exception.
 */
package com.fenvolia.taskerservercommon.license;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseGeneratedLicenses {
    private final String[] keys;

    public ResponseGeneratedLicenses(String[] keys) {
        Intrinsics.checkParameterIsNotNull(keys, "keys");
        this.keys = keys;
    }

    public final String[] getKeys() {
        return this.keys;
    }
}
