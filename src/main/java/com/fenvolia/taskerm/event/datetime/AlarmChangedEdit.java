package com.fenvolia.taskerm.event.datetime;

import b.f.b.k;

import com.fenvolia.taskerm.event.EventEditor;

import net.ixletro.android.taskerm.EventEdit;

public final class AlarmChangedEdit extends EventEditor<AlarmChangedConfig> {
    public AlarmChangedEdit(EventEdit eventEdit, AlarmChangedEvent alarmChangedEvent) {
        // The superclass receives the arguments before they are null-checked.
        super(eventEdit, alarmChangedEvent);
        k.b(eventEdit, "eventEdit");
        k.b(alarmChangedEvent, "event");
    }
}
