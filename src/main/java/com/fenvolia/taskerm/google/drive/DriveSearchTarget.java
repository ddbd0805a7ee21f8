package com.fenvolia.taskerm.google.drive;

import b.f.b.g;

public abstract class DriveSearchTarget {
    private DriveSearchTarget() {
    }

    /**
     * The marker is ignored; subclasses pass null just to reach this constructor.
     */
    public DriveSearchTarget(g marker) {
        this();
    }

    public abstract DriveFileMode getSpaces();
}
