/*
 * Immutable response holding a page of share summaries and a page token, shaped like
 * DataShareMainInfosWithPageToken. shares is null-checked at construction, while pageToken is not
 * and may be null.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseDataSharesPublic {
    private final String pageToken;
    private final DataShareMainInfos shares;

    public ResponseDataSharesPublic(DataShareMainInfos shares, String pageToken) {
        Intrinsics.checkParameterIsNotNull(shares, "shares");
        this.shares = shares;
        this.pageToken = pageToken;
    }

    public final String getPageToken() {
        return this.pageToken;
    }

    public final DataShareMainInfos getShares() {
        return this.shares;
    }
}
