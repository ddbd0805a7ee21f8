package com.fenvolia.taskerm.google.drive;

import b.f.b.g;

/**
 * Base for upload destinations; each subclass reports which spaces the parent belongs to.
 */
public abstract class DriveParent {
    private DriveParent() {
    }

    public DriveParent(g marker) {
        this();
    }

    public abstract DriveFileMode getSpaces();
}
