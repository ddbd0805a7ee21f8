/*
 * Trigger state for the fingerprint gesture event; it keeps EventInstance's behaviour, fixes the
 * argument type to FingerprintGestureConfig and null-checks the event after super.
 */
package com.fenvolia.taskerm.event.hardware;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventInstance;

import kotlin.jvm.internal.Intrinsics;

public final class FingerprintGestureEventState extends EventInstance<FingerprintGestureConfig> {
    public FingerprintGestureEventState(FingerprintGestureEvent eventBase) {
        super((Event) eventBase);
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
    }
}
