/*
 * Immutable response wrapping the DataShareInfo of an updated share. A null info is rejected at
 * construction, so getInfo never returns null.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerservercommon.datashare.DataShareInfo;

public final class ResponseUpdateShareInfo {
    private final DataShareInfo info;

    public ResponseUpdateShareInfo(DataShareInfo info) {
        Intrinsics.checkParameterIsNotNull(info, "info");
        this.info = info;
    }

    public final DataShareInfo getInfo() {
        return this.info;
    }
}
