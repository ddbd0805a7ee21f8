/*
 * Models the body of a sentiment analysis request: the document to analyse and the encoding used
 * to count offsets in the reply. Both fields are nullable and set only at construction. The
 * no-argument constructor passes mask 3, so both fields end up null.
 */
package com.fenvolia.taskerm.google.language;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class RequestAnalyzeSentiment {
    private final Document document;
    private final EncodingType encodingType;

    /**
     * Selects how encoding-dependent values such as a reply's begin_offset are counted; each
     * constant's description says what it means, and NONE's says those values are set to -1.
     */
    @Keep
    public enum EncodingType {
        NONE("If `EncodingType` is not specified, encoding-dependent information (such as `begin_offset`) will be set at `-1`."),
        UTF8("Encoding-dependent information (such as `begin_offset`) is calculated based on the UTF-8 encoding of the input. C++ and Go are examples of languages that use this encoding natively."),
        UTF16("Encoding-dependent information (such as `begin_offset`) is calculated based on the UTF-16 encoding of the input. Java and JavaScript are examples of languages that use this encoding natively."),
        UTF32("Encoding-dependent information (such as `begin_offset`) is calculated based on the UTF-32 encoding of the input. Python is an example of a language that uses this encoding natively.");
        
        private final String description;

        private EncodingType(String description) {
            this.description = description;
        }

        public final String getDescription() {
            return this.description;
        }
    }

    public RequestAnalyzeSentiment() {
        this(null, null, 3, null);
    }

    public RequestAnalyzeSentiment(EncodingType encodingType, Document document) {
        this.encodingType = encodingType;
        this.document = document;
    }

    // Each bit set in mask replaces the matching argument with null.
    public RequestAnalyzeSentiment(EncodingType encodingType, Document document, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls encodingType and bit 2 nulls document, so mask 2 keeps the encoding and
        // drops the document; the marker is ignored. Arguments come encoding first, which is the
        // reverse of the field declaration order.
        this((mask & 1) != 0 ? null : encodingType, (mask & 2) != 0 ? null : document);
    }

    public final EncodingType getEncodingType() {
        return this.encodingType;
    }

    public final Document getDocument() {
        return this.document;
    }
}
