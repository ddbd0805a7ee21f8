/*
 * Editor for the app-changed config that adds nothing to EventEditor; a null edit screen or event
 * throws, but only after the super constructor has already received it.
 */
package com.fenvolia.taskerm.event.app;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventEditor;

import net.ixletro.android.taskerm.EventEdit;

public final class AppChangedEdit extends EventEditor<AppChangedConfig> {
    public AppChangedEdit(EventEdit eventEdit, AppChangedEvent appChangedEvent) {
        super(eventEdit, appChangedEvent);
        Intrinsics.checkNotNullParameter(eventEdit, "eventEdit");
        Intrinsics.checkNotNullParameter(appChangedEvent, "event");
    }
}
