/*
 * Base monitor for one state type, giving subclasses two steps: asking the service to re-check
 * states of this monitor's type code, and storing an output bundle in a StateContext under the
 * monitor's name.
 */
package com.fenvolia.taskerm.state;

import android.content.Context;

import com.fenvolia.taskerm.inputoutput.value.ActionInput;
import com.fenvolia.taskerm.monitor.MonitorBase;

import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.StateContext;

public abstract class StateMonitor<TInput> extends MonitorBase<TInput, StateContext> {

    public StateMonitor(String name, StateBase<?, ?, ?, ?, ?> stateBase) {
        super(name, stateBase);
    }

    protected final void requestStateUpdate(final MonitorService mService) {
        // The check is wrapped in a Runnable handed to mService.post with the tag "StateMonitor".
        mService.post(new Runnable() {

            @Override
            public final void run() {
                mService.checkStates(Integer.valueOf(getStateBase().getTypeCode()));
            }


        }, "StateMonitor");
    }

    public final void pushState(Context context, StateContext stateTaskerContext, Object output, ActionInput actionInput) {
        // toBundle$default is Kotlin's default-argument bridge; its mask and nulls leave some
        // toBundle parameters at their defaults.
        stateTaskerContext.addOutput(
                getName(),
                ActionInput.Companion.toBundle$default(
                        ActionInput.Companion,
                        context,
                        output,
                        actionInput, null, null, 24, null
                )
        );
    }


}
