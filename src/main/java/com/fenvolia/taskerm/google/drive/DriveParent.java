/*
 * Abstract base for a parent location; each subtype reports its DriveFileMode through getSpaces.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class DriveParent {
    private DriveParent() {
    }

    public DriveParent(DefaultConstructorMarker marker) {
        this();
    }

    public abstract DriveFileMode getSpaces();
}
