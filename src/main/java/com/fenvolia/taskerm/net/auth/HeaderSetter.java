/*
 * Base type for objects that add authentication headers to a header map. The default applyHeaders
 * only checks that the map is non-null and adds nothing.
 */
package com.fenvolia.taskerm.net.auth;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class HeaderSetter {
    public void applyHeaders(HashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
    }
}
