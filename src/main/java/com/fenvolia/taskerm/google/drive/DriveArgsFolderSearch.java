/*
 * Searches within a folder described by a DriveSpaceConfig. The constructor reads the
 * DriveFileMode from that config once, and getSpaces returns this stored value without asking the
 * config again.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class DriveArgsFolderSearch extends DriveSearchTarget {
    private final DriveSpaceConfig argsFolder;
    private final DriveFileMode spaces;

    public DriveArgsFolderSearch(DriveSpaceConfig argsFolder) {
        super(null);
        Intrinsics.checkNotNullParameter(argsFolder, "argsFolder");
        this.argsFolder = argsFolder;
        this.spaces = this.argsFolder.getSpaces();
    }

    public final DriveSpaceConfig getArgsFolder() {
        return this.argsFolder;
    }

    @Override
    public DriveFileMode getSpaces() {
        return this.spaces;
    }
}
