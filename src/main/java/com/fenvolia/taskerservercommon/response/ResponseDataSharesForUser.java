/*
 * Immutable response wrapping a user's share summaries. The list must be non-null, but it is kept
 * by reference and stays mutable.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseDataSharesForUser {
    private final DataShareMainInfos shares;

    public ResponseDataSharesForUser(DataShareMainInfos shares) {
        Intrinsics.checkParameterIsNotNull(shares, "shares");
        this.shares = shares;
    }

    public final DataShareMainInfos getShares() {
        return this.shares;
    }
}
