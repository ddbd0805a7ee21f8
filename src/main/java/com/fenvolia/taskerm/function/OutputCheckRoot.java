/*
 * Result of the root check, published as the has_root variable; the field distance holds whether
 * the command succeeded.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class OutputCheckRoot {
    private final boolean distance;

    public OutputCheckRoot(boolean distance) {
        this.distance = distance;
    }

    @TaskerOutputVariable(labelResId = 2131166786, name = "has_root")
    public final boolean getDistance() {
        return distance;
    }

}
