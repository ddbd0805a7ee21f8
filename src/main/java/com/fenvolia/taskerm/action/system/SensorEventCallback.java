/*
 * Forwards sensor readings into a SingleSubject as OutputAnySensor values. SensorSubscriber uses
 * it for sensors that are not one-shot.
 */
package com.fenvolia.taskerm.action.system;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.fenvolia.taskerm.event.sensor.OutputAnySensor;

import io.reactivex.subjects.SingleSubject;

public final class SensorEventCallback implements SensorEventListener {
    final SingleSubject subject;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Null events are ignored. The first non-null reading completes the subject, and later
        // onSuccess calls on the completed SingleSubject have no effect.
        if (event == null) {
            return;
        }
        this.subject.onSuccess(new OutputAnySensor(event));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    SensorEventCallback(SingleSubject singleSubject) {
        this.subject = singleSubject;
    }
}
