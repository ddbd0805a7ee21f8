/*
 * Defines the significant-motion event: an EventSpec with no extra arguments, an empty input, a
 * trigger node, an editor that warns when the sensor is missing, and a monitor. The monitor is
 * built once, on the first getMonitor call. By contrast, getHelper and getTrigger create a new
 * editor or node on every call.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.monitor.MonitorBase;
import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class SignificantMotionEvent extends Event {
    /**
     * The monitor keeps this event so that its onValue can fire the event's trigger.
     */
    private final Lazy<SignificantMotionMonitor> monitor$delegate = LazyKt.lazy(new Function0<SignificantMotionMonitor>() {
        @Override
        public SignificantMotionMonitor invoke() {
            return this.createMonitor();
        }

        public final SignificantMotionMonitor createMonitor() {
            return new SignificantMotionMonitor(SignificantMotionEvent.this);
        }
    });

    public SignificantMotionEdit createArgsHelper(EventEdit hasArgsEdit) {
        return new SignificantMotionEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return 5211;
    }

    public SignificantMotionInput createInput() {
        // The input carries no fields, so every new instance is equivalent.
        return new SignificantMotionInput();
    }

    public SignificantMotionEventNode createNode() {
        return new SignificantMotionEventNode(this);
    }

    @Override
    public EventInstance getTrigger() {
        return (EventInstance) this.createNode();
    }

    public Object createInputObject() {
        return this.createInput();
    }

    public MonitorBase getMonitorBase() {
        return (MonitorBase) this.getMonitor();
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return (ActionArgsHelper) this.createArgsHelper((EventEdit) hasArgsEdit);
    }

    public SignificantMotionMonitor getMonitor() {
        return this.monitor$delegate.getValue();
    }

    public SignificantMotionEvent() {
        // Unlike AnySensorEvent, this spec lists no arguments, so the editor has nothing to
        // configure beyond its sensor check.
        super(new EventSpec(2083, R.string.en_significant_motion, 50, "significant_motion", null, null, false, false));
    }
}
