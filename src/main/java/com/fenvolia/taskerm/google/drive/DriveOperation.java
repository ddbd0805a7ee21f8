package com.fenvolia.taskerm.google.drive;

import b.f.b.g;

/**
 * Stateless base; the subclasses shown differ only by type, never by fields.
 */
public abstract class DriveOperation {
    private DriveOperation() {
    }

    public DriveOperation(g marker) {
        this();
    }
}
