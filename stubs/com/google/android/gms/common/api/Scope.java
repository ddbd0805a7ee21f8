// Stand-in for Google Play services' Scope (com.google.android.gms.common.api): one OAuth scope
// that a sign-in asks for, by its URI.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    /**
     * Takes a null or empty URI as it is; the library's Scope rejects one.
     */
    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
