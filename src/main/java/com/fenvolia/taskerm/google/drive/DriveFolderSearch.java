/*
 * Search target for one folder id and the DriveFileMode to search in. Both values must be
 * non-null, and neither can change after construction because there are no setters.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class DriveFolderSearch extends DriveSearchTarget {
    private final String folderId;
    private final DriveFileMode spaces;

    public DriveFolderSearch(String folderId, DriveFileMode spaces) {
        super(null);
        Intrinsics.checkNotNullParameter(folderId, "folderId");
        Intrinsics.checkNotNullParameter(spaces, "spaces");
        this.folderId = folderId;
        this.spaces = spaces;
    }

    @Override
    public DriveFileMode getSpaces() {
        return this.spaces;
    }

    public final String getFolderId() {
        return this.folderId;
    }
}
