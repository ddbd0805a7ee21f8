/*
 * Immutable pairing of a page of share summaries with a page token. The constructor rejects a null
 * infos, while pageToken is stored unchecked and may be null.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

public final class DataShareMainInfosWithPageToken {
    private final DataShareMainInfos infos;
    private final String pageToken;

    public DataShareMainInfosWithPageToken(DataShareMainInfos infos, String pageToken) {
        Intrinsics.checkParameterIsNotNull(infos, "infos");
        this.infos = infos;
        this.pageToken = pageToken;
    }

    public final DataShareMainInfos getInfos() {
        return this.infos;
    }

    public final String getPageToken() {
        return this.pageToken;
    }
}
