/*
 * Monitor group of state definitions; the public constructor starts from an empty StateBase array
 * and registers each given state through addConfigurable in argument order.
 */
package com.fenvolia.taskerm.state;

import com.fenvolia.taskerm.monitor.MonitorGroup;

import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.StateSpec;

public final class StateActionList extends MonitorGroup<StateBase<?, ?, ?, ?, ?>, StateContext, StateSpec> {
    private StateActionList() {
        super(new StateBase[0]);
    }

    public StateActionList(StateBase<?, ?, ?, ?, ?>... actions) {
        this();
        for (StateBase action : actions)
            addConfigurable(action);
    }
}
