/*
 * Abstract base of the operation variants; subclasses call its public constructor with a null
 * marker, which it ignores.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class DriveOperation {
    private DriveOperation() {
    }

    public DriveOperation(DefaultConstructorMarker marker) {
        this();
    }
}
