/*
 * Collects the given events into one MonitorGroup. The private constructor starts the group with
 * an empty array, and the public one then registers each event in argument order through
 * addConfigurable.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.monitor.MonitorGroup;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventSpec;

public final class AllEvents extends MonitorGroup<Event<?, ?, ?, ?>, EventContext, EventSpec> {
    private AllEvents() {
        super(new Event[0]);
    }

    public AllEvents(Event<?, ?, ?, ?>... events) {
        this();
        Intrinsics.checkParameterIsNotNull(events, "actions");
        for (Event<?, ?, ?, ?> event : events) {
            addConfigurable(event);
        }
    }
}
