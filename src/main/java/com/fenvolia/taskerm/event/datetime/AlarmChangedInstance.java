/*
 * Trigger instance for the alarm-changed event, typed to AlarmChangedConfig; a null event throws
 * after the super constructor call.
 */
package com.fenvolia.taskerm.event.datetime;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventInstance;

public final class AlarmChangedInstance extends EventInstance<AlarmChangedConfig> {
    public AlarmChangedInstance(AlarmChangedEvent alarmChangedEvent) {
        super(alarmChangedEvent);
        Intrinsics.checkNotNullParameter(alarmChangedEvent, "eventBase");
    }
}
