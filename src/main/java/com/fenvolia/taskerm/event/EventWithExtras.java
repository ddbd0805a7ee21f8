/*
 * Pairs an occurred event with its extra variables so fire can post both through FeatureFlags when
 * no monitor service is given; the event must be non-null, while the bundle may be null.
 */
package com.fenvolia.taskerm.event;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;

public final class EventWithExtras {
    private final EventContext event;
    private final Bundle extraVars;

    public EventWithExtras(EventContext event, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.event = event;
        this.extraVars = bundle;
    }

    public final EventContext getEvent() {
        return this.event;
    }

    public final Bundle getExtraVars() {
        return this.extraVars;
    }
}
