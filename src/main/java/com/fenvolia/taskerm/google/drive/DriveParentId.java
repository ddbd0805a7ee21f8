/*
 * Parent identified by an id and a DriveFileMode. Only the mode is null-checked, so the id may be
 * null, which is what DriveRootParent passes. The class is left non-final for that subclass.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public class DriveParentId extends DriveParent {
    private final String id;
    private final DriveFileMode spaces;

    public DriveParentId(String id, DriveFileMode spaces) {
        super(null);
        Intrinsics.checkNotNullParameter(spaces, "spaces");
        this.id = id;
        this.spaces = spaces;
    }

    @Override
    public DriveFileMode getSpaces() {
        return this.spaces;
    }

    public final String getId() {
        return this.id;
    }
}
