/*
 * Adapts MonitorBase to a single Android sensor. Starting and stopping both go through setActive,
 * which looks up the sensor manager and the default sensor and passes them to toggleSensor with
 * the requested state. Subclasses choose the sensor type, whether the wake-up variant is wanted,
 * how listening is set up, and what onValue does with each reading. The calls for each state do
 * nothing, and startState reports false.
 */
package com.fenvolia.taskerm.monitor;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.ContextUtils;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.TaskerProfile;

public  abstract class SensorMonitor2<TInput, THasArguments extends ElementHost> extends MonitorBase<TInput, THasArguments> {
    @Override
    public boolean startMonitor(MonitorService service){
        Intrinsics.checkNotNullParameter(service, "service");
        // The result becomes MonitorBase's running flag, so a missing sensor leaves the monitor
        // marked as stopped.
        return setActive(service, true);
    }

    @Override
    public void stopMonitor(MonitorService service){
        Intrinsics.checkNotNullParameter(service, "service");
        setActive(service, false);
    }

    /**
     * Returns false without calling toggleSensor when there is no sensor manager or no default
     * sensor of the type.
     */
    private boolean setActive(MonitorService service, boolean  active){
        SensorManager sensorManager = ContextUtils.getSensorManager(service);
        if (sensorManager == null)
            return false;
        // isContinuous is passed as getDefaultSensor's wake-up flag, so it chooses between the
        // wake-up and non-wake-up variants of the type.
        Sensor sensor = sensorManager.getDefaultSensor(getSensorType(), isContinuous());
        if (sensor == null)
            return false;
        return toggleSensor(service, sensorManager, sensor, active);
    }

    protected abstract int getSensorType();

    protected abstract boolean isContinuous();

    protected abstract boolean toggleSensor(MonitorService service, SensorManager sensorManager, Sensor sensor, boolean active);

    /**
     * Receives each converted reading, or null when the event was null.
     */
    protected abstract void onValue(MonitorService service, Object value);

    @Override
    public boolean startState(MonitorService service, TaskerProfile profile, THasArguments state, TInput input){
        return false;
    }

    @Override
    public void stopState(MonitorService service, TaskerProfile profile, THasArguments state, TInput input){
    }

    public SensorMonitor2(String name, MonitoredConfigurable<?, ?, ?, ?, ?, ?> conditionBase) {
        super(name, conditionBase);
    }
}
