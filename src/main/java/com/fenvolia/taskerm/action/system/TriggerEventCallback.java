/*
 * Trigger listener for one-shot sensors that completes a SingleSubject with the first triggered
 * event, wrapped as an OutputAnySensor.
 */
package com.fenvolia.taskerm.action.system;

import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.fenvolia.taskerm.event.sensor.OutputAnySensor;

import io.reactivex.subjects.SingleSubject;

public final class TriggerEventCallback extends TriggerEventListener {
    final SingleSubject subject;

    @Override
    public void onTrigger(TriggerEvent event) {
        // A null event is skipped, and a trigger sensor fires at most once per
        // requestTriggerSensor call.
        if (event == null) {
            return;
        }
        this.subject.onSuccess(new OutputAnySensor(event));
    }

    TriggerEventCallback(SingleSubject singleSubject) {
        this.subject = singleSubject;
    }
}
