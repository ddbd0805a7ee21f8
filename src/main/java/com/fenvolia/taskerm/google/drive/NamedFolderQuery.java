/*
 * A GoogleDriveRequest naming an item inside a folder described by a DriveSpaceConfig.
 * createIfNeeded goes to the superclass, and toString yields the name, which DriveRequest uses as
 * its default content name.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NamedFolderQuery extends GoogleDriveRequest {
    private final DriveSpaceConfig argsFolder;
    private final String name;

    public NamedFolderQuery(String name, DriveSpaceConfig argsFolder, boolean createIfNeeded) {
        super(createIfNeeded, null);
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(argsFolder, "argsFolder");
        this.name = name;
        this.argsFolder = argsFolder;
    }

    public NamedFolderQuery(String name, DriveSpaceConfig argsFolder, boolean createIfNeeded, int mask, DefaultConstructorMarker marker) {
        // Mask bit 4 stands for the third parameter, createIfNeeded, and defaults it to false.
        this(name, argsFolder, (mask & 4) != 0 ? false : createIfNeeded);
    }

    public NamedFolderQuery(String name, DriveSpaceConfig argsFolder) {
        // The false literal makes no difference, because mask 4 replaces it with the same default.
        this(name, argsFolder, false, 4, null);
    }

    public final String getName() {
        return this.name;
    }

    public final DriveSpaceConfig getArgsFolder() {
        return this.argsFolder;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
