/*
 * Immutable pairing of a package name with a long time value; both are fixed at construction and
 * exposed only through getters.
 */
package com.fenvolia.taskerm.action.audio;

public final class PackageTime {
    private final String packageName;
    private final long time;

    public final String getPackageName() {
        return this.packageName;
    }

    public final long getTime() {
        return this.time;
    }

    public PackageTime(String packageName, long time) {
        this.packageName = packageName;
        this.time = time;
    }
}
