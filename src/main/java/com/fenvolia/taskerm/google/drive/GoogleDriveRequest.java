package com.fenvolia.taskerm.google.drive;

import b.f.b.g;

public abstract class GoogleDriveRequest {
    private boolean enabled;

    private GoogleDriveRequest(boolean enabled) {
        this.enabled = enabled;
    }

    public GoogleDriveRequest(boolean enabled, g marker) {
        this(enabled);
    }

    /**
     * enabled is the only mutable state and can be toggled after construction.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
