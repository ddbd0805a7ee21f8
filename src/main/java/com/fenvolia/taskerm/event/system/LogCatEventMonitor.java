/*
 * Binds a LogCatEvent to the generic event-instance base, typed to LogCatInput, and adds no
 * behavior of its own.
 */
package com.fenvolia.taskerm.event.system;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventInstance;

public final class LogCatEventMonitor extends EventInstance<LogCatInput> {
    public LogCatEventMonitor(LogCatEvent eventBase) {
        super(eventBase);
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
    }
}
