/*
 * Parent described by a DriveSpaceConfig plus a DriveFileMode passed in separately. Unlike
 * DriveArgsFolderSearch, it does not read the mode from the config, so the two may differ.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class DriveParentArgs extends DriveParent {
    private final DriveSpaceConfig args;
    private final DriveFileMode spaces;

    public DriveParentArgs(DriveSpaceConfig args, DriveFileMode spaces) {
        super(null);
        Intrinsics.checkNotNullParameter(args, "args");
        Intrinsics.checkNotNullParameter(spaces, "spaces");
        this.args = args;
        this.spaces = spaces;
    }

    @Override
    public DriveFileMode getSpaces() {
        return this.spaces;
    }

    public final DriveSpaceConfig getArgs() {
        return this.args;
    }
}
