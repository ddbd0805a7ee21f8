/*
 * A GoogleDriveRequest locating an item by path within a DriveFileMode. Its toString returns the
 * path, so a DriveRequest built with the default content name is labelled with the path.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PathQuery extends GoogleDriveRequest {
    private final String path;
    private final DriveFileMode spaces;

    public PathQuery(String path, DriveFileMode spaces, boolean createIfNeeded) {
        super(createIfNeeded, null);
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(spaces, "spaces");
        this.path = path;
        this.spaces = spaces;
    }

    public PathQuery(String path, DriveFileMode spaces, boolean createIfNeeded, int mask, DefaultConstructorMarker marker) {
        // createIfNeeded is the third parameter, so it is controlled by mask bit 4 and defaults to
        // false.
        this(path, spaces, (mask & 4) != 0 ? false : createIfNeeded);
    }

    public PathQuery(String path, DriveFileMode spaces) {
        // Goes through the mask constructor, which sets createIfNeeded to false; the false literal
        // only fills the slot.
        this(path, spaces, false, 4, null);
    }

    public final String getPath() {
        return this.path;
    }

    public final DriveFileMode getSpaces() {
        return this.spaces;
    }

    @Override
    public String toString() {
        return this.path;
    }
}
