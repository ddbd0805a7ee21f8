/*
 * Editor for the alarm-changed config with no behaviour beyond EventEditor; null arguments throw
 * only after they have been passed to the super constructor.
 */
package com.fenvolia.taskerm.event.datetime;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventEditor;

import net.ixletro.android.taskerm.EventEdit;

public final class AlarmChangedEdit extends EventEditor<AlarmChangedConfig> {
    public AlarmChangedEdit(EventEdit eventEdit, AlarmChangedEvent alarmChangedEvent) {
        super(eventEdit, alarmChangedEvent);
        Intrinsics.checkNotNullParameter(eventEdit, "eventEdit");
        Intrinsics.checkNotNullParameter(alarmChangedEvent, "event");
    }
}
