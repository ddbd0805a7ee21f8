package com.fenvolia.taskerm.net;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

/**
 * A simple upload where the UTF-8 bytes of a string are used to upload the data.
 */
public class StringUpload extends ByteArrayUpload {

    /**
     * The string content delivered.
     */
    private final String content;

    /**
     * @param content  content delivered
     * @param mimeType mimetype of the content
     */
    public StringUpload(String content, String mimeType) {
        // The string is encoded to UTF-8 once here, and the upload uses those bytes. Lengths
        // therefore count bytes, not characters: "é" gives 2.
        super(StringUpload.contentBytes(content), mimeType);
        this.content = content;
    }

    // Constructor used when the mime type is left at its default
    public StringUpload(String content, String mimeType, int mask, DefaultConstructorMarker marker) {
        // Bit 2 in the mask marks the mime type as omitted, so null is passed.
        this(content, (mask & 2) != 0 ? (String) null : mimeType);
    }

    public StringUpload(String content) {
        this(content, null, 2, null);
    }

    private static byte[] contentBytes(String content) {
        return content.getBytes(Charsets.UTF_8);
    }
}
