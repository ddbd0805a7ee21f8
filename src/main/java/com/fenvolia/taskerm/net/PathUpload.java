package com.fenvolia.taskerm.net;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Convenience class for uploading files through their paths instead of directly.
 */
public final class PathUpload extends FileUpload {
    public PathUpload(String path, String mimeType) {
        // toFile runs as the super argument, so a null path fails before FileUpload is built.
        super(toFile(path), mimeType);
    }

    private static File toFile(String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        return new File(path);
    }
}
