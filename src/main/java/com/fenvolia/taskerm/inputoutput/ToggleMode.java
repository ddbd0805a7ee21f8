/*
 * Target state for a switch, resolved against the current state.
 */
package com.fenvolia.taskerm.inputoutput;

import kotlin.NoWhenBranchMatchedException;

public enum ToggleMode {
    Off,
    On,
    Toggle;

    /**
     * Returns the new state: On gives true, Off gives false, Toggle inverts the argument, so
     * Toggle with true yields false.
     */
    public final boolean isActive(boolean isActive) {
        boolean isActive2 = true;
        switch (this) {
            case On:
                break;
            case Toggle:
                if (!isActive) {
                    break;
                }
                // currently active: falls through and turns off
            case Off:
                isActive2 = false;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return isActive2;
    }
}
