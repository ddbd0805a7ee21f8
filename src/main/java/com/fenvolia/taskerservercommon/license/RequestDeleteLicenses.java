/*
 * Immutable request naming the license keys to delete, together with a secret; either may be null.
 * Constructor arguments that are left out become null through the masked constructor.
 */
package com.fenvolia.taskerservercommon.license;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestDeleteLicenses {
    private final String[] keys;
    private final String secret;

    public RequestDeleteLicenses(String[] keys, String secret) {
        this.keys = keys;
        this.secret = secret;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public RequestDeleteLicenses(String[] keys, String secret, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (String[]) null : keys, (mask & 2) != 0 ? (String) null : secret);
    }

    public final String[] getKeys() {
        return this.keys;
    }

    public final String getSecret() {
        return this.secret;
    }

    public RequestDeleteLicenses() {
        // Mask 3 sets bits 1 and 2, so keys and secret are both null.
        this((String[]) null, (String) null, 3, null);
    }

    public RequestDeleteLicenses(String[] keys) {
        // Mask 2 nulls only secret and keeps keys.
        this(keys, (String) null, 2, null);
    }
}
