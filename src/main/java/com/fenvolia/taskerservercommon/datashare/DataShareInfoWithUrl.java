package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.Intrinsics;

/**
 * Copies the fields of the given info and adds stats and a url, both of which must be non-null.
 */
public final class DataShareInfoWithUrl extends DataShareInfo {
    private final DataShareStats stats;
    private final String url;

    public final DataShareStats getStats() {
        return this.stats;
    }

    public final String getUrl() {
        return this.url;
    }

    public DataShareInfoWithUrl(DataShareInfo dataShareInfo, DataShareStats stats, String url) {
        // Fields are read from dataShareInfo before its null check, so a null argument fails in
        // this call rather than in k.b.
        super(dataShareInfo.getId(), dataShareInfo.getType(), dataShareInfo.getName(), dataShareInfo.getDescription(), dataShareInfo.getDate());
        Intrinsics.checkNotNullParameter(dataShareInfo, "dataShareInfo");
        Intrinsics.checkNotNullParameter(stats, "stats");
        Intrinsics.checkNotNullParameter(url, "url");
        this.stats = stats;
        this.url = url;
    }
}
