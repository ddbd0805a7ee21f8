package com.fenvolia.taskerm.event.datetime;

import b.f.b.k;

import com.fenvolia.taskerm.event.EventInstance;

public final class AlarmChangedInstance extends EventInstance<AlarmChangedConfig> {
    public AlarmChangedInstance(AlarmChangedEvent alarmChangedEvent) {
        // The event is passed to the superclass before its null check.
        super(alarmChangedEvent);
        k.b(alarmChangedEvent, "eventBase");
    }
}
