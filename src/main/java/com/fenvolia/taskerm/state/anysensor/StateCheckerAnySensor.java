/*
 * Checker for the any-sensor state. After null checks on its three parameters, check returns true
 * for every input, so this checker never makes the state false.
 */
package com.fenvolia.taskerm.state.anysensor;

import android.annotation.TargetApi;

import com.fenvolia.taskerm.event.sensor.AnySensorInput;
import com.fenvolia.taskerm.state.StateChecker;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.StateContext;

public final class StateCheckerAnySensor extends StateChecker<AnySensorInput, StateAnySensor, StateEditAnySensor, StateMonitorAnySensor, StateCheckerAnySensor> {
    public StateCheckerAnySensor(StateAnySensor stateAnySensor) {
        super(stateAnySensor);
        // The super call must come first in Java, so the state reaches StateChecker before this
        // null check runs.
        Intrinsics.checkParameterIsNotNull(stateAnySensor, "state");
    }

    /**
     * TargetApi only silences lint for API 28 calls and adds no runtime version guard.
     */
    @TargetApi(28)
    @Override
    public boolean check(MonitorService monitorService, AnySensorInput anySensorInput, StateContext stateContext) {
        Intrinsics.checkParameterIsNotNull(monitorService, "context");
        Intrinsics.checkParameterIsNotNull(anySensorInput, "input");
        Intrinsics.checkParameterIsNotNull(stateContext, "stateTaskerContext");
        return true;
    }
}
