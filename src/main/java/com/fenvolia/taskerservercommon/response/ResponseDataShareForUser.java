/*
 * Immutable response for one share that bundles its id, info and data. The constructor rejects a
 * null id or a null info with an exception. data is stored unchecked, so getData is the only
 * accessor here that may return null.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerservercommon.datashare.DataShareData;
import com.fenvolia.taskerservercommon.datashare.DataShareInfoWithUrl;

public final class ResponseDataShareForUser {
    private final DataShareData data;
    private final String id;
    private final DataShareInfoWithUrl info;

    public ResponseDataShareForUser(String id, DataShareInfoWithUrl info, DataShareData data) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(info, "info");
        this.id = id;
        this.info = info;
        this.data = data;
    }

    public final DataShareData getData() {
        return this.data;
    }

    public final String getId() {
        return this.id;
    }

    public final DataShareInfoWithUrl getInfo() {
        return this.info;
    }
}
