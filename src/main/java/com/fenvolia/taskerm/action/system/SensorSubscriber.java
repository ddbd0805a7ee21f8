/*
 * Wraps sensor registration as a Function0 that RxUtils can run, yielding a Single of one
 * OutputAnySensor. The listener is registered as soon as subscribe or invoke is called, not when
 * the returned Single is subscribed to, and each call registers a new listener. Because the
 * SingleSubject caches its value, a reading that arrives before anyone subscribes is still
 * delivered.
 */
package com.fenvolia.taskerm.action.system;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.subjects.SingleSubject;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenvolia.taskerm.event.sensor.OutputAnySensor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builds a Single that registers a listener for one sensor reading and removes that listener in
 * the Action handed to doFinally.
 */
final class SensorSubscriber extends Lambda<Single<OutputAnySensor>> implements Function0<Single<OutputAnySensor>> {
    /**
     * Set by SensorAction2 from isOneShot; it fixes the listener type for the lifetime of this
     * object.
     */
    final boolean oneShot;
    final Sensor sensor;
    final SensorManager sensorManager;

    public final Single<OutputAnySensor> subscribe() {
        SingleSubject cast = SingleSubject.create();
        Intrinsics.checkExpressionValueIsNotNull(cast, "SingleSubject.create<OutputAnySensor>()");
        SingleSubject responseSubject = cast;
        // One-shot sensors report through a trigger listener, all others through an event listener.
        TriggerEventCallback triggerEventListener = this.oneShot ? new TriggerEventCallback(responseSubject) : null;
        final TriggerEventCallback triggerEventListener2 = triggerEventListener;
        // Exactly one of the two listeners is non-null, which is why the cleanup action checks
        // each one for null.
        final SensorEventCallback sensorEventListener = this.oneShot ? null : new SensorEventCallback(responseSubject);
        if (this.oneShot) {
            this.sensorManager.requestTriggerSensor(triggerEventListener2, this.sensor);
        } else {
            // A sampling period of 0 asks for the fastest rate, and a max report latency of 0 asks
            // for no batching.
            this.sensorManager.registerListener(sensorEventListener, this.sensor, 0, 0);
        }
        // doFinally runs on success, on error, and on disposal (for example when SensorAction2's
        // timeout fires), so the listener is removed in each of those cases.
        return responseSubject.doFinally(new Action() {
            @Override
            public final void run() {
                TriggerEventCallback triggerListener = triggerEventListener2;
                if (triggerListener != null) {
                    sensorManager.cancelTriggerSensor(triggerListener, sensor);
                }
                SensorEventCallback eventListener = sensorEventListener;
                if (eventListener != null) {
                    sensorManager.unregisterListener(eventListener);
                }
            }
        });
    }

    @Override
    public Single<OutputAnySensor> invoke() {
        return subscribe();
    }

    SensorSubscriber(boolean oneShot, SensorManager sensorManager, Sensor sensor) {
        super(0);
        this.oneShot = oneShot;
        this.sensorManager = sensorManager;
        this.sensor = sensor;
    }
}
