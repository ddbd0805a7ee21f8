/*
 * Immutable pair of an argument index and the item that owns it.
 */
package com.fenvolia.taskerm.helper.edit;

import net.ixletro.android.taskerm.ElementHost;

/**
 * A request, from an edit screen, for a value of one argument of the edited item; the edit helper
 * hands it to the delegate that serves the argument.
 */
public final class ArgEditRequest<THasArgs extends ElementHost> {
    private final int argIndex;
    private final THasArgs hasArgs;

    public ArgEditRequest(int argIndex, THasArgs hasArgs) {
        this.argIndex = argIndex;
        this.hasArgs = hasArgs;
    }

    public int getArgIndex() { return argIndex; }

    public THasArgs getHasArgs() { return hasArgs; }

    /**
     * Each call builds a new IndexedHasArgs holding the same index and owner.
     */
    public IndexedHasArgs<THasArgs> toEditArgs() { return new IndexedHasArgs<>(argIndex, hasArgs); }
}
