/*
 * Immutable response carrying one DataShareInfoWithUrl. The constructor rejects a null share with
 * an exception, so getShare never returns null.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerservercommon.datashare.DataShareInfoWithUrl;

public final class ResponseAddDataShares {
    private final DataShareInfoWithUrl share;

    public ResponseAddDataShares(DataShareInfoWithUrl share) {
        Intrinsics.checkParameterIsNotNull(share, "share");
        this.share = share;
    }

    public final DataShareInfoWithUrl getShare() {
        return this.share;
    }
}
