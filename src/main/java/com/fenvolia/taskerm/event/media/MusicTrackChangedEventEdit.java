/*
 * Binds the generic EventEditor to the music track changed event, typed to MusicTrackChangedData,
 * and adds no behaviour of its own.
 */
package com.fenvolia.taskerm.event.media;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventEditor;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.EventEdit;

public final class MusicTrackChangedEventEdit extends EventEditor<MusicTrackChangedData> {
    public MusicTrackChangedEventEdit(EventEdit eventEdit, MusicTrackChangedEvent event) {
        super(eventEdit, (Event) event);
        // The null checks run after super, so the superclass receives both arguments before they
        // are checked.
        Intrinsics.checkParameterIsNotNull(eventEdit, "eventEdit");
        Intrinsics.checkParameterIsNotNull(event, "event");
    }
}
