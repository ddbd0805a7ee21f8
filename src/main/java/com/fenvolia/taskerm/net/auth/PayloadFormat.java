/*
 * Lists the two payload encodings, JSON and URL-encoded form. Each is paired with the content type
 * string that getDataType returns.
 */
package com.fenvolia.taskerm.net.auth;

import kotlin.jvm.internal.Intrinsics;

public enum PayloadFormat {
    json("application/json"),
    form("application/x-www-form-urlencoded");

    private final String dataType;

    public final String getDataType() {
        return this.dataType;
    }

    PayloadFormat(String dataType) {
        Intrinsics.checkParameterIsNotNull(dataType, "dataType");
        this.dataType = dataType;
    }
}
