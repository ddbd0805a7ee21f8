/*
 * Base for per-state evaluation: a subclass decides from the MonitorService, the state's input and
 * the StateContext whether the state holds. StateBase.checkState calls check only after the state
 * is found enabled.
 */
package com.fenvolia.taskerm.state;

import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.StateContext;

abstract public class StateChecker<TInput, TStateBase extends StateBase<TInput, TStateBase, THelperEdit, TMonitor, TStateChecker>, THelperEdit extends StateHelper<TInput>, TMonitor extends StateMonitor<TInput>,TStateChecker extends StateChecker<TInput, TStateBase, THelperEdit, TMonitor, TStateChecker>> {
    private final TStateBase state;

    public StateChecker(TStateBase state) {
        this.state = state;
    }

    public abstract boolean check(MonitorService context, TInput input, StateContext stateTaskerContext);
}
