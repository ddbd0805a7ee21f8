/*
 * Trigger instance for the app-changed event, typed to AppChangedConfig; a null event throws only
 * after the super constructor has received it.
 */
package com.fenvolia.taskerm.event.app;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventInstance;

public final class AppChangedInstance extends EventInstance<AppChangedConfig> {
    public AppChangedInstance(AppChangedEvent appChangedEvent) {
        super(appChangedEvent);
        Intrinsics.checkNotNullParameter(appChangedEvent, "eventBase");
    }
}
