/*
 * Abstract base for search targets; every subtype supplies the DriveFileMode to search through
 * getSpaces.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class DriveSearchTarget {
    private DriveSearchTarget() {
    }

    public DriveSearchTarget(DefaultConstructorMarker marker) {
        this();
    }

    public abstract DriveFileMode getSpaces();
}
