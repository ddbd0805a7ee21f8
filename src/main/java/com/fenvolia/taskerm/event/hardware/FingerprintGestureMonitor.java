/*
 * Monitor for fingerprint gestures. Starting it switches on extra flags in MyAccessibilityService,
 * and stopping it switches them off. The per-profile startState and stopState hooks check their
 * arguments and keep no state, and startState reports success for every profile.
 */
package com.fenvolia.taskerm.event.hardware;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.TaskerEventMonitor;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.MyAccessibilityService;
import net.ixletro.android.taskerm.TaskerProfile;

public final class FingerprintGestureMonitor extends TaskerEventMonitor<FingerprintGestureConfig> {
    private final FingerprintGestureEvent event;

    @Override
    public boolean startMonitor(MonitorService service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        // The setting is one static on/off value rather than a count, so a single stopMonitor call
        // turns it off however many starts came before.
        MyAccessibilityService.setUseExtraFlags(true);
        return true;
    }

    @Override
    public void stopMonitor(MonitorService service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        MyAccessibilityService.setUseExtraFlags(false);
    }

    @Override
    public boolean startState(MonitorService service, TaskerProfile profile, EventContext state, FingerprintGestureConfig input) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // Returning true accepts every profile; nothing is stored per profile, so stopState has
        // nothing to undo.
        return true;
    }

    @Override
    public void stopState(MonitorService service, TaskerProfile profile, EventContext state, FingerprintGestureConfig input) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(input, "input");
    }

    public FingerprintGestureMonitor(FingerprintGestureEvent event) {
        // The name "FingerprintGesture" is handed to TaskerEventMonitor together with the owning
        // event.
        super("FingerprintGesture", (Event) event);
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.event = event;
    }
}
