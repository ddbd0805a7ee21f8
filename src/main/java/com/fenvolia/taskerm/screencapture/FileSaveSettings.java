/*
 * Immutable holder for a save destination made of a folder, a file name and whether an existing
 * file may be overwritten. Folder and file name are checked to be non-null on construction, and no
 * other validation or path joining happens here.
 */
package com.fenvolia.taskerm.screencapture;

import kotlin.jvm.internal.Intrinsics;

public final class FileSaveSettings {
    private final String folder;
    private final String fileName;

    public FileSaveSettings(String folderToSaveIn, String fileName, boolean overwrite) {
        Intrinsics.checkParameterIsNotNull(folderToSaveIn, "folderToSaveIn");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        this.folder = folderToSaveIn;
        this.fileName = fileName;
        this.overwrite = overwrite;
    }

    public final String getFolder() {
        return this.folder;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final boolean isOverwrite() {
        return this.overwrite;
    }

    private final boolean overwrite;
}
