/*
 * Builds the fixed search tags for EventRegistry's lazy eventTags; "sms" and "message" carry the
 * same code, so either keyword finds that event.
 */
package com.fenvolia.taskerm.event;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EventTagsFactory extends Lambda<EventTag[]> implements Function0<EventTag[]> {
    public static final EventTagsFactory INSTANCE = new EventTagsFactory();

    EventTagsFactory() {
        super(0);
    }

    public final EventTag[] create() {
        return new EventTag[]{new EventTag("bluetooth", 2080), new EventTag("sms", 7), new EventTag("message", 7)};
    }

    @Override
    public EventTag[] invoke() {
        return create();
    }
}
