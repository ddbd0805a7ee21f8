/*
 * Immutable settings for a Drive location: an optional name, a required DriveFileMode, and the two
 * flags that the getters below expose under clearer names.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * name may be null; spaces may not. firstFlag creates missing folders; secondFlag includes
 * trashed items.
 */
public final class DriveSpaceConfig {
    private final String name;
    private final DriveFileMode spaces;
    private final boolean firstFlag;
    private final boolean secondFlag;

    public DriveSpaceConfig(String name, DriveFileMode spaces, boolean firstFlag, boolean secondFlag) {
        Intrinsics.checkParameterIsNotNull(spaces, "spaces");
        this.name = name;
        this.spaces = spaces;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    public DriveSpaceConfig(String name, DriveFileMode spaces, boolean firstFlag, boolean secondFlag, int mask, DefaultConstructorMarker marker) {
        // Mask bit 8 marks secondFlag as defaulted, which makes it false.
        this(name, spaces, firstFlag, (mask & 8) != 0 ? false : secondFlag);
    }

    public DriveSpaceConfig(String name, DriveFileMode spaces, boolean firstFlag) {
        // Passing mask 8 sends this call through the bridge, so includeTrashed is always false
        // here.
        this(name, spaces, firstFlag, false, 8, null);
    }

    public final boolean getCreateIfMissing() {
        return this.firstFlag;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getIncludeTrashed() {
        return this.secondFlag;
    }

    public final DriveFileMode getSpaces() {
        return this.spaces;
    }
}
