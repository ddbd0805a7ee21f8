/*
 * Returns the buffered bytes from StreamReader as they are, ignoring the content type.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;

public final class ByteArrayReader extends StreamReader<byte[]> {
    public byte[] convert(byte[] bytes, String contentType) {
        Intrinsics.checkNotNullParameter(bytes, "receiver$0");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        // The same array that StreamReader built is returned, without a copy.
        return bytes;
    }
}
