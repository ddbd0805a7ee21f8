/*
 * Holds two optional Boolean arguments, dim and lock, whose InputOutputArg indices 0 and 1 fix
 * their positions. The no-arg constructor passes mask 3, so both start null.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DimLockArgs {
    public DimLockArgs(Boolean dim, Boolean lock) {
        this.dim = dim;
        this.lock = lock;
    }

    // Default-argument constructor: set bits in mask select the defaulted parameters
    public DimLockArgs(Boolean dim, Boolean lock, int mask, DefaultConstructorMarker marker) {
        // Each mask bit nulls one parameter: bit 1 clears dim and bit 2 clears lock, so mask 3
        // clears both.
        this((mask & 1) != 0 ? null : dim, (mask & 2) != 0 ? null : lock);
    }

    @InputOutputArg(getIndex = 0)
    private Boolean dim;
    @InputOutputArg(getIndex = 1)
    private Boolean lock;

    public final Boolean getDim() {
        return dim;
    }

    public final void setDim(Boolean dim) {
        this.dim = dim;
    }

    public final Boolean getLock() {
        return lock;
    }

    public final void setLock(Boolean lock) {
        this.lock = lock;
    }

    public DimLockArgs() {
        this(null, null, 3, null);
    }
}
