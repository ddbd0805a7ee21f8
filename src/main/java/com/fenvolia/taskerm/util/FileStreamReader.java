/*
 * Streams content straight to a file under a base directory, rather than buffering it in memory,
 * and returns the written File. read resolves the target from the constructor's directory and the
 * given name, prepares it, then saves the stream with progress reporting.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileStreamReader implements ContentReader {
    private final boolean cacheable = true;
    private final File file;

    public boolean isCacheable() {
        return this.cacheable;
    }

    public File read(InputStream stream, TimedProgressReporter reporter, String contentType, String name) throws IOException {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        // name is not null-checked here; resolving it against the base directory is left to
        // FileUtils.resolveChild.
        File it = FileUtils.resolveChild(this.file, name);
        FileUtils.ensureDirectory(it);
        // contentType and reporter are handed on unchanged to the save helper.
        TaskerExtensions.saveStreamToFile(stream, it, contentType, reporter);
        return it;
    }

    public FileStreamReader(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
    }
}
