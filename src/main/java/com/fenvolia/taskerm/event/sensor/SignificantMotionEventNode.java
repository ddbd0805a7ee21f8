/*
 * Trigger node for SignificantMotionEvent, typed on SignificantMotionInput;
 * SignificantMotionEvent.createNode makes a new one on each call.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventInstance;

public final class SignificantMotionEventNode extends EventInstance<SignificantMotionInput> {
    public SignificantMotionEventNode(SignificantMotionEvent eventBase) {
        super((Event) eventBase);
    }
}
