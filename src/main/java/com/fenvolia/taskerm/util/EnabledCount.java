/*
 * Immutable pair of an enabled flag and a count; component1 and component2 return the same two
 * values in that order for positional destructuring.
 */
package com.fenvolia.taskerm.util;

public final class EnabledCount {
    private final boolean enabled;
    private final int count;

    public EnabledCount(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean component1() {
        return this.enabled;
    }

    public final int component2() {
        return this.count;
    }

}
