/*
 * Wraps a single Document as the body of a text classification request. The no-argument
 * constructor passes mask 1, so the document is null, and the field cannot change after
 * construction.
 */
package com.fenvolia.taskerm.google.language;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class RequestClassifyText {
    private final Document document;

    public RequestClassifyText() {
        this(null, 1, null);
    }

    public RequestClassifyText(Document document) {
        this.document = document;
    }

    // A set bit 1 in mask replaces the document with null.
    public RequestClassifyText(Document document, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : document);
    }

    public final Document getDocument() {
        return this.document;
    }
}
