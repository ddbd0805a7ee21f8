/*
 * Monitors the significant-motion sensor through NamedEventMonitor and fires
 * SignificantMotionEvent from onValue with whatever value the base class passes.
 */
package com.fenvolia.taskerm.event.sensor;

import android.content.Context;
import android.hardware.Sensor;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.NamedEventMonitor;

import net.ixletro.android.taskerm.MonitorService;

public final class SignificantMotionMonitor extends NamedEventMonitor<SignificantMotionInput> {
    private final SignificantMotionEvent event;

    @Override
    protected void onValue(MonitorService receiver, Object event) {
        // Each value gets a fresh empty input, and mask 48 leaves the two arguments after the
        // event object to trigger's defaults.
        Event.trigger$default(this.event, (Context) receiver, receiver, new SignificantMotionInput(), event, null, null, 48, null);
    }

    @Override
    protected int getSensorType() {
        // the wake-up sensor that SignificantMotionEdit asks for
        return Sensor.TYPE_SIGNIFICANT_MOTION;
    }

    public SignificantMotionMonitor(SignificantMotionEvent event) {
        super("SignificantMotion", (Event) event);
        this.event = event;
    }
}
