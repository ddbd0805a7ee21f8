/*
 * Trigger node for AnySensorEvent, typed on AnySensorInput; AnySensorEvent.createNode makes a new
 * one on each call.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventInstance;

public final class AnySensorEventNode extends EventInstance<AnySensorInput> {
    public AnySensorEventNode(AnySensorEvent eventBase) {
        super((Event) eventBase);
    }
}
