/*
 * A SensorMonitor2 for one-shot trigger sensors, which asks for the wake-up variant because
 * continuous is set true. Starting replaces any earlier listener with a new one and arms the
 * sensor; each trigger then re-arms it and passes the converted event to onValue. Stopping cancels
 * the pending request and clears the listener field, and clearing the field is what stops further
 * re-arming.
 */
package com.fenvolia.taskerm.monitor;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.MonitorService;

public abstract class TriggerSensorMonitor<TInput, THasArguments extends ElementHost> extends SensorMonitor2<TInput, THasArguments> {
    /**
     * Returns null unless overridden, so by default onValue gets null for every trigger.
     */
    protected Object convertEvent(TriggerEvent event){
        return null;
    }

    @Override
    protected boolean isContinuous() {
        return this.continuous;
    }

    @Override
    protected boolean toggleSensor(final MonitorService service, final SensorManager sensorManager, final Sensor sensor, boolean active) {
        // The earlier listener is cancelled first, so restarting never leaves two requests armed.
        if (this.triggerListener != null)
            sensorManager.cancelTriggerSensor(this.triggerListener, sensor);
        this.triggerListener = null;

        if (!active)
            return false;

        // A trigger sensor disarms after firing once, so the listener requests it again on every trigger
        class RequestTrigger extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return requestTrigger();
            }

            public boolean requestTrigger() {
                // Reads the field when called instead of holding on to a listener, so once stop
                // has cleared it, a late trigger neither re-arms nor reports.
                TriggerEventListener listener = TriggerSensorMonitor.this.triggerListener;
                if (listener != null) {
                    sensorManager.requestTriggerSensor(listener, sensor);
                    return true;
                }
                return false;
            }

            RequestTrigger() {
                super(0);
            }
        };

        final RequestTrigger request = new RequestTrigger();
        TriggerSensorMonitor tm = this;
        final TriggerSensorMonitor monitor = tm;

        this.triggerListener = new TriggerEventListener() {
            @Override
            public void onTrigger(TriggerEvent event) {
                // The value is forwarded only when re-arming succeeded, which means only while the
                // monitor is still active.
                if (request.requestTrigger())
                    monitor.onValue(service, event != null ? convertEvent(event) : null);
            }
        };

        // The field was just set, so this arms the sensor for the first trigger.
        request.requestTrigger();
        return true;
    }

    private final boolean continuous;
    private TriggerEventListener triggerListener;

    public TriggerSensorMonitor(String name, MonitoredConfigurable<?, ?, ?, ?, ?, ?> conditionBase) {
        super(name, conditionBase);
        this.continuous = true;
    }
}
