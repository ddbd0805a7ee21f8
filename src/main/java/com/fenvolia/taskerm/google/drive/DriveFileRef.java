/*
 * Wraps a Drive file id, rejected at construction if null and fixed afterwards.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class DriveFileRef {
    private final String fileId;

    public DriveFileRef(String fileId) {
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        this.fileId = fileId;
    }

    public final String getFileId() {
        return this.fileId;
    }
}
