/*
 * Binds the generic EventEditor to the fingerprint gesture event, typed to
 * FingerprintGestureConfig, and adds no behaviour of its own.
 */
package com.fenvolia.taskerm.event.hardware;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventEditor;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventEdit;

public final class FingerprintGestureEventEdit extends EventEditor<FingerprintGestureConfig> {
    public FingerprintGestureEventEdit(EventEdit eventEdit, FingerprintGestureEvent event) {
        super(eventEdit, (Event) event);
        // The null checks run after super, so the superclass receives both arguments before they
        // are checked.
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(event, "event");
    }
}
