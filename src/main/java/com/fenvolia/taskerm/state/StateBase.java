/*
 * Base for a state type a MonitorService can evaluate: checkState first applies the enabled check
 * against the context's arguments, then reads the state's input and hands it to the state's own
 * checker. The self-referential type parameters tie each state to its matching helper, monitor and
 * checker types. The label comes from StateNames by type code.
 */
package com.fenvolia.taskerm.state;

import android.content.Context;

import com.fenvolia.taskerm.monitor.MonitoredConfigurable;

import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.StateEdit;
import net.ixletro.android.taskerm.StateNames;
import net.ixletro.android.taskerm.StateSpec;

public abstract class StateBase<TInput, TStateBase extends StateBase<TInput, TStateBase, THelperEdit, TMonitor, TStateChecker>, THelperEdit extends StateHelper<TInput>, TMonitor extends StateMonitor<TInput>, TStateChecker extends StateChecker<TInput, TStateBase, THelperEdit, TMonitor, TStateChecker>> extends MonitoredConfigurable<TInput, THelperEdit, StateEdit, StateContext, StateSpec, TMonitor> {
    public StateBase(StateSpec spec) {
        super(spec);
    }

    abstract public TStateChecker getChecker();

    public final boolean checkState(Context context, StateContext stateTaskerContext) {
        return isEnabled(context, stateTaskerContext, stateTaskerContext.getArguments());
    }

    public final boolean checkState(MonitorService context, StateContext stateTaskerContext) {
        // Casting to Context selects the other overload; without it this call would recurse. A
        // disabled state returns false before getInput runs.
        if (!checkState((Context) context, stateTaskerContext)) return false;

        TInput input = getInput(stateTaskerContext, context);

        return getChecker().check(context, input, stateTaskerContext);
    }

    @Override
    protected String getLabel() {
        return StateNames.getName(getTypeCode());
    }
}
