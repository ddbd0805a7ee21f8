/*
 * Base ContentReader that buffers the whole stream in memory, then hands the bytes and the content
 * type to a subclass's convert. Its results are marked cacheable.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamReader<TFinal> implements ContentReader<TFinal> {
    private final boolean cacheable = true;

    public boolean isCacheable() {
        return this.cacheable;
    }

    public TFinal read(InputStream stream, TimedProgressReporter reporter, String contentType, String name) throws IOException {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        ByteArrayOutputStream it = new ByteArrayOutputStream();
        // The copy reports progress through reporter while filling the in-memory buffer, so a
        // large body is held entirely in memory.
        TaskerExtensions.copyStream(stream, (OutputStream)it, reporter);
        // The stream is closed here once the copy returns, before conversion runs.
        stream.close();
        byte[] bytes = it.toByteArray();
        Intrinsics.checkNotNullExpressionValue(bytes, "ByteArrayOutputStream().…ose()\n    }.toByteArray()");
        return this.convert(bytes, contentType);
    }

    public abstract TFinal convert(byte[] bytes, String contentType);

}
