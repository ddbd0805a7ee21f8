package com.fenvolia.taskerm.util;

import b.f.b.Intrinsics;

public final class ByteArrayReader extends StreamReader<byte[]> {
    /**
     * Returns the buffered bytes unchanged.
     */
    public byte[] convert(byte[] bytes, String contentType) {
        Intrinsics.b(bytes, "receiver$0");
        Intrinsics.b(contentType, "contentType");
        return bytes;
    }
}
