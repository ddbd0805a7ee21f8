/*
 * Immutable response wrapping a DataShareStats. A null stats argument is rejected at construction,
 * so getStats never returns null.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerservercommon.datashare.DataShareStats;

public final class ResponseDataShareStats {
    private final DataShareStats stats;

    public ResponseDataShareStats(DataShareStats stats) {
        Intrinsics.checkParameterIsNotNull(stats, "stats");
        this.stats = stats;
    }

    public final DataShareStats getStats() {
        return this.stats;
    }
}
