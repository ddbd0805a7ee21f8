/*
 * Immutable pair of a position and an ElementHost, so an index can travel together with the host
 * it refers to.
 */
package com.fenvolia.taskerm.helper.edit;

import net.ixletro.android.taskerm.ElementHost;

public final class IndexedHasArgs<THasArgs extends ElementHost> {
    private final int index;
    private final THasArgs hasArgs;

    public IndexedHasArgs(int index, THasArgs hasArgs) {
        this.index = index;
        this.hasArgs = hasArgs;
    }

    public final int getIndex() {
        return index;
    }

    public final THasArgs getHasArgs() {
        return hasArgs;
    }
}
