/*
 * Mutable request with an optional page token and tag string for listing public shares; both may
 * be null and can be reset after construction.
 */
package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestPublicShares {
    private String pageToken;
    private String tags;

    public final String getPageToken() {
        return this.pageToken;
    }

    public final void setPageToken(String str) {
        this.pageToken = str;
    }

    public final String getTags() {
        return this.tags;
    }

    public final void setTags(String str) {
        this.tags = str;
    }

    public RequestPublicShares(String pageToken, String tags) {
        this.pageToken = pageToken;
        this.tags = tags;
    }

    /**
     * Mask bit 1 nulls the page token and bit 2 the tags; the no-argument constructor passes 3 and
     * clears both.
     */
    public RequestPublicShares(String str, String str2, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2);
    }

    public RequestPublicShares() {
        this(null, null, 3, null);
    }
}
