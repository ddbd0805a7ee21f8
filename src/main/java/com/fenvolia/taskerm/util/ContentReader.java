/*
 * Contract for turning an input stream into a typed result, plus a cacheability flag that the
 * implementations shown here set to true.
 */
package com.fenvolia.taskerm.util;

import java.io.IOException;
import java.io.InputStream;

public interface ContentReader<T> {
    T read(InputStream stream, TimedProgressReporter reporter, String contentType, String name) throws IOException;

    boolean isCacheable();
}
