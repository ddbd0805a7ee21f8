/*
 * Maps each supported content kind to its full content type string. The text-based types carry an
 * explicit UTF-8 charset parameter, while Binary has no parameter at all.
 */
package com.fenvolia.taskerm.net.mime;

import kotlin.jvm.internal.Intrinsics;

/**
 * An enum for the MimeTypes supported.
 */
public enum MimeType {
    PlainText("text/plain; charset=UTF-8"),
    HTML("text/html; charset=UTF-8"),
    Binary("application/octet-stream"),
    JSON("application/json; charset=UTF-8"),
    XML("text/xml; charset=UTF-8");

    private final String mimeType;

    MimeType(String mimeType) {
        Intrinsics.checkParameterIsNotNull(mimeType, "mimeType");
        this.mimeType = mimeType;
    }

    public final String getMimeType() {
        return this.mimeType;
    }
}
