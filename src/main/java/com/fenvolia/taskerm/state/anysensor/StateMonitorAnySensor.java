/*
 * Monitors the AnySensor state by handing sensor registration to one SensorMonitor, built on first
 * use, that keys each entry by its state context's id. On each sensor event, the handler pushes
 * the event's output into the state, re-runs the state's check, and requests a state update only
 * when the result differs from lastResult. Starting or stopping the monitor or any single state
 * clears lastResult, so the next event always triggers an update. One lastResult field is shared
 * by every state context this monitor serves.
 */
package com.fenvolia.taskerm.state.anysensor;

import android.annotation.TargetApi;
import android.content.Context;

import com.fenvolia.taskerm.event.sensor.AnySensorInput;
import com.fenvolia.taskerm.inputoutput.value.ActionInput;
import com.fenvolia.taskerm.monitor.MonitoredConfigurable;
import com.fenvolia.taskerm.monitor.SensorMonitor;
import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.state.StateMonitor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.TaskerProfile;

@TargetApi(28)
public final class StateMonitorAnySensor extends StateMonitor<AnySensorInput> {

    /**
     * Last reported check result; null means nothing has been reported since the last clear.
     */
    private Boolean lastResult;

    private final Lazy monitorMultipleSensors$delegate;

    public StateMonitorAnySensor(final StateAnySensor state) {
        super("AnySensor", (StateBase) state);
        monitorMultipleSensors$delegate = LazyKt.lazy(new Function0<SensorMonitor<StateContext, String>>() {
            @Override
            public SensorMonitor<StateContext, String> invoke() {
                return new SensorMonitor<StateContext, String>((MonitoredConfigurable) state, "") {
                    @Override
                    public void handleMonitorEvent(MonitorService context, AnySensorInput input, ActionInput output,
                            String id, StateContext hasArguments) {
                        StateMonitorAnySensor monitor = StateMonitorAnySensor.this;
                        Context serviceContext = context;
                        // The output is pushed before the check, and pushState runs for every
                        // event, whether or not the result changed.
                        monitor.pushState(serviceContext, hasArguments, null, output);
                        boolean active = state.checkState(context, hasArguments);
                        // only report when the combined sensor result actually changed
                        if (!Intrinsics.areEqual(monitor.getLastResult(), Boolean.valueOf(active))) {
                            // Example: after a clear, lastResult is null, so a first result of
                            // false differs, is stored and requests an update. A second false
                            // matches and is skipped, and a later true updates again.
                            monitor.setLastResult(Boolean.valueOf(active));
                            monitor.requestStateUpdate(context);
                        }
                    }

                    @Override
                    public String createMonitorId(Context context, TaskerProfile profile, StateContext state) {
                        String id = state.getId(context, profile);
                        return id;
                    }
                };
            }
        });
    }

    private final SensorMonitor<StateContext, String> getMonitorMultipleSensors() {
        Lazy result = monitorMultipleSensors$delegate;
        return (SensorMonitor) result.getValue();
    }

    public final void setLastResult(Boolean value) {
        lastResult = value;
    }

    public final Boolean getLastResult() {
        return lastResult;
    }

    public final void clearLastResult() {
        setLastResult(null);
    }

    @Override
    public boolean startMonitor(MonitorService service) {
        return getMonitorMultipleSensors().isEnabled(service);
    }

    @Override
    public void stopMonitor(MonitorService service) {
        clearLastResult();
        getMonitorMultipleSensors().stop(service);
    }

    @Override
    public boolean startState(MonitorService service, TaskerProfile profile, StateContext state, AnySensorInput input) {
        // Clearing first means this state's first event is reported even if it matches the value
        // another state left behind.
        clearLastResult();
        return getMonitorMultipleSensors().startMonitor(service, profile, state, input);
    }

    @Override
    public void stopState(MonitorService service, TaskerProfile profile, StateContext state, AnySensorInput input) {
        clearLastResult();
        getMonitorMultipleSensors().stopMonitor(service, profile, state, input);
    }

}
