/*
 * Immutable holder of an integer version, used in VersionedEntity's preference key.
 */
package com.fenvolia.taskerm.util;

public final class TaskerVersion {

    public final int getVersion() {
        return this.version;
    }

    private final int version;

    public TaskerVersion(int version) {
        this.version = version;
    }
}
