/*
 * Output object of the secondary-app-opened event, exposing a single value, action, under the
 * output variable prefix "sa".
 */
package com.fenvolia.taskerm.event.app;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "sa")
public final class OutputSecondaryAppOpened {
    private final String action;

    public OutputSecondaryAppOpened(String action) {
        this.action = action;
    }
    /**
     * Bit 1 of i replaces action with null, so the no-argument constructor, which passes 1, yields
     * an object whose action is null.
     */
    public OutputSecondaryAppOpened(String action, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : action);
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168401, labelResId = 2131167780, name = "action")
    public final String getAction() {
        return this.action;
    }

    public OutputSecondaryAppOpened() {
        this(null, 1, null);
    }
}
