/*
 * Tracks the lowest and highest Level passed to include, starting with both bounds null. Queries
 * compare those bounds against a given level by declaration order. An empty range makes
 * isMinAtLeast true but both max queries false.
 */
package com.fenvolia.taskerm.state;

public final class LevelRange {
    /**
     * DEFAULT holds a LevelRangeCompanion, not a LevelRange, so it carries no bounds.
     */
    public static final LevelRangeCompanion DEFAULT = new LevelRangeCompanion(null);
    private Level maxLevel;
    private Level minLevel;

    // Keeps the lowest level included so far
    private final void updateMin(Level level) {
        // A null level leaves the range unchanged.
        if (level == null) {
            return;
        }
        Level level2 = this.minLevel;
        // Example: with min Level3, including Level5 keeps Level3, while Level2 replaces it.
        if (level2 != null && level.compareTo(level2) >= 0) {
            return;
        }
        this.minLevel = level;
    }

    // Keeps the highest level included so far
    private final void updateMax(Level level) {
        if (level == null) {
            return;
        }
        Level level2 = this.maxLevel;
        if (level2 != null && level.compareTo(level2) <= 0) {
            return;
        }
        this.maxLevel = level;
    }

    public final void include(Level level) {
        updateMin(level);
        updateMax(level);
    }

    public final boolean hasLevels() {
        // include sets min and max together from the first non-null level, so a non-null max means
        // something was included.
        return this.maxLevel != null;
    }

    public final boolean isMinAtLeast(Level 其他) {
        Level level = this.minLevel;
        if (level == null || level.compareTo(其他) >= 0) {
            return true;
        }
        return false;
    }

    public final boolean isMaxAtMost(Level 其他) {
        Level level = this.maxLevel;
        if (level == null || level.compareTo(其他) > 0) {
            return false;
        }
        return true;
    }

    public final boolean isMaxAtLeast(Level 其他) {
        Level level = this.maxLevel;
        if (level == null || level.compareTo(其他) < 0) {
            return false;
        }
        return true;
    }

    public static final class LevelRangeCompanion {
        private LevelRangeCompanion() {
        }

        public LevelRangeCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
