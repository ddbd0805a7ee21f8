/*
 * Like NamedEventMonitor but built on a plain MonitorBase: an abstract EventContext monitor that
 * hands its name and owning event to the superclass.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.monitor.MonitorBase;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;

public abstract class TaskerEventMonitor<TInput> extends MonitorBase<TInput, EventContext> {
    public TaskerEventMonitor(String name, Event<?, ?, ?, ?> eventBase) {
        super(name, eventBase);
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
    }
}
