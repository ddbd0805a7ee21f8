/*
 * A GoogleDriveRequest naming an item under an optional parent id within a DriveFileMode. name and
 * spaces must be non-null, parentId may be null, and toString returns the name.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NamedPathQuery extends GoogleDriveRequest {
    private final String name;
    private final String parentId;
    private final DriveFileMode spaces;

    public NamedPathQuery(String name, String parentId, DriveFileMode spaces, boolean createIfNeeded) {
        super(createIfNeeded, null);
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(spaces, "spaces");
        this.name = name;
        this.parentId = parentId;
        this.spaces = spaces;
    }

    public NamedPathQuery(String name, String parentId, DriveFileMode spaces, boolean createIfNeeded, int mask, DefaultConstructorMarker marker) {
        // createIfNeeded is the fourth parameter here, so it is controlled by mask bit 8 and
        // defaults to false.
        this(name, parentId, spaces, (mask & 8) != 0 ? false : createIfNeeded);
    }

    public final String getName() {
        return this.name;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final DriveFileMode getSpaces() {
        return this.spaces;
    }

    @Override
    public String toString() {
        // DriveRequest uses this text as its default content name.
        return this.name;
    }
}
