/*
 * Describes the text that a natural language request analyses: its content type, inline content or
 * a content URI, and its language. All four fields are nullable and fixed once built. The
 * no-argument constructor passes mask 15 to the masked constructor, which nulls every argument
 * before delegating to the four-argument one.
 */
package com.fenvolia.taskerm.google.language;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class Document {
    private final DocumentType type;
    private final String content;
    private final String gcsContentUri;
    private final String language;

    public Document() {
        this(null, null, null, null, 15, null);
    }

    public Document(DocumentType documentType, String content, String gcsContentUri, String language) {
        this.type = documentType;
        this.content = content;
        this.gcsContentUri = gcsContentUri;
        this.language = language;
    }

    // Each bit set in mask replaces the matching argument with null.
    public Document(DocumentType documentType, String content, String gcsContentUri, String language, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 map to type, content, gcsContentUri and language in that order, so
        // mask 6 keeps type and language but nulls content and gcsContentUri. The marker argument
        // is never read.
        this((mask & 1) != 0 ? null : documentType, (mask & 2) != 0 ? null : content, (mask & 4) != 0 ? null : gcsContentUri, (mask & 8) != 0 ? null : language);
    }

    public final DocumentType getType() {
        return this.type;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getGcsContentUri() {
        return this.gcsContentUri;
    }

    public final String getLanguage() {
        return this.language;
    }
}
