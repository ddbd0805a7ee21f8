/*
 * Immutable response pairing share data text with an extension. The constructor takes shareData
 * first, checks it for null, and stores extension unchecked, so extension may be null.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseDataShareData {
    private final String extension;
    private final String shareData;

    public ResponseDataShareData(String shareData, String extension) {
        Intrinsics.checkParameterIsNotNull(shareData, "shareData");
        this.shareData = shareData;
        this.extension = extension;
    }

    public final String getExtension() {
        return this.extension;
    }

    public final String getShareData() {
        return this.shareData;
    }
}
