/*
 * Shorthand base for events whose monitor is a plain MonitorBase over EventContext, so subclasses
 * name only the input, editor and trigger types; like Event it reports Level1.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.monitor.MonitorBase;
import com.fenvolia.taskerm.state.Level;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventSpec;

public abstract class EventBase<TInput, THelperEdit extends EventEditor<TInput>, THelperTrigger extends EventInstance<TInput>> extends Event<TInput, THelperEdit, THelperTrigger, MonitorBase<TInput, EventContext>> {
    public EventBase(EventSpec spec) {
        super(spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }

    @Override
    public Level getTaskerConfig() {
        return Level.Level1;
    }
}
