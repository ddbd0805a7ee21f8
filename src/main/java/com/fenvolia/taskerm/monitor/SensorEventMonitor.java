/*
 * A SensorMonitor2 for streaming sensors. While active it keeps one SensorEventListener
 * registered, and it unregisters that listener when stopped. Each event goes through convertEvent,
 * which returns null unless overridden, and then to onValue. Subclasses supply the sampling
 * period, the maximum report latency and the Handler that events are delivered on.
 */
package com.fenvolia.taskerm.monitor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.MonitorService;

public abstract class SensorEventMonitor<TInput, THasArguments extends ElementHost> extends SensorMonitor2<TInput, THasArguments> {
    private boolean continuous;

    @Override
    protected boolean isContinuous() {
        return continuous;
    }

    protected  Object convertEvent(SensorEvent event){
        return null;
    }

    protected abstract int getSamplingPeriod();

    protected abstract int getMaxReportLatency();

    protected abstract Handler getHandler();

    @Override
    protected synchronized boolean toggleSensor(final MonitorService service, SensorManager sensorManager, Sensor sensor, boolean active) {
        if (!active) {
            if (listener != null)
                sensorManager.unregisterListener(listener);
            listener = null;
            return false;
        }

        if (listener == null){
            SensorEventListener assigned = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // A null event reaches onValue as null, without calling convertEvent.
                    onValue(service, event!=null?convertEvent(event):null);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            // Uses the batching overload of registerListener, which lets events be held for up to
            // the maximum report latency before they are delivered.
            sensorManager.registerListener(assigned, sensor, getSamplingPeriod(), getMaxReportLatency(), getHandler());
            listener = assigned;
        }

        return true;
    }

    private SensorEventListener listener;

    public SensorEventMonitor(String name, MonitoredConfigurable<?, ?, ?, ?, ?, ?> conditionBase) {
        super(name, conditionBase);
    }
}
