/*
 * Immutable event carrying the URI that ActivityHttpAuthentication received; the URI may be null.
 */
package com.fenvolia.taskerm.net.auth;

import android.net.Uri;

public final class AuthCallback {
    private final Uri uri;

    public final Uri getUri() {
        return this.uri;
    }

    public AuthCallback(Uri uri) {
        super();
        this.uri = uri;
    }
}
