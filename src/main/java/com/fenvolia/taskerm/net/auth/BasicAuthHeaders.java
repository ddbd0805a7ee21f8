/*
 * A HeaderSetter that puts one fixed header pair, given at construction, into the supplied map. It
 * replaces any value already stored under the same key.
 */
package com.fenvolia.taskerm.net.auth;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class BasicAuthHeaders extends HeaderSetter {
    final Pair header;

    @Override
    public void applyHeaders(HashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        ((Map) headers).put(this.header.getFirst(), this.header.getSecond());
    }

    BasicAuthHeaders(Pair header) {
        super();
        this.header = header;
    }
}
