/*
 * Immutable pair of a name and an integer level.
 */
package com.fenvolia.taskerm.helper;

public final class NamedLevel {
    private final String name;
    private final int level;

    public NamedLevel(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public final String getName() {
        return this.name;
    }

    public final int getLevel() {
        return this.level;
    }
}
