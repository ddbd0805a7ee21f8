/*
 * Function that maps an event code to its display name through EventSpecs;
 * EventRegistry.matchEvents passes it to addMatchingNames.
 */
package com.fenvolia.taskerm.event;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.EventSpecs;

final class EventNameMapper extends Lambda<String> implements Function1<Integer, String> {
    public static final EventNameMapper INSTANCE = new EventNameMapper();

    EventNameMapper() {
        super(1);
    }

    public final String invoke(int code) {
        String eventNameByCode = EventSpecs.getEventName(code);
        // Throws if EventSpecs returns null for the code.
        Intrinsics.checkExpressionValueIsNotNull(eventNameByCode, "EventSpecs.getEventName(code)");
        return eventNameByCode;
    }

    @Override
    public String invoke(Integer code) {
        // A null boxed code throws NullPointerException when unboxed.
        return invoke(code.intValue());
    }
}
