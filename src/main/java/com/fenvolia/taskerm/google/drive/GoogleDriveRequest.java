package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class GoogleDriveRequest {
    private boolean enabled;

    private GoogleDriveRequest(boolean enabled) {
        this.enabled = enabled;
    }

    public GoogleDriveRequest(boolean enabled, DefaultConstructorMarker marker) {
        this(enabled);
    }

    /**
     * enabled, whether the item is looked for among trashed ones, is the only mutable state and
     * can be toggled after construction.
     */
    public final void setInTrash(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isInTrash() {
        return this.enabled;
    }
}
