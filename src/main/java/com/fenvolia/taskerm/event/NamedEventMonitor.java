/*
 * Abstract base for event monitors built on TriggerSensorMonitor and fixed to EventContext; it
 * passes the name and owning event to the superclass and rejects null arguments.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.monitor.TriggerSensorMonitor;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;

public abstract class NamedEventMonitor<TInput> extends TriggerSensorMonitor<TInput, EventContext> {
    public NamedEventMonitor(String name, Event<?, ?, ?, ?> eventBase) {
        super(name, eventBase);
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
    }
}
