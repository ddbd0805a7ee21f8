/*
 * Static lookup of all known events by code, plus tag-based name search. The event group and the
 * tag array are both built lazily on first use by Kotlin lazy delegates fed by AllEventsFactory
 * and EventTagsFactory. The delegates array holds the matching property references in the same
 * order: index 0 for allEvents, 1 for eventTags.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.monitor.ConfigTagsKt;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class EventRegistry {
    static final KProperty[] delegates;
    private static final Lazy allEvents;
    private static final Lazy eventTags;

    public static final Event<?, ?, ?, ?> getEvent(int eventCode) {
        // Returns null when no event has the code; the cast lets null through.
        return (Event) getAllEvents().get(eventCode);
    }

    /**
     * Yields null both when the code is unknown and when the trigger doesn't override evaluate, so
     * callers can't tell these two cases apart.
     */
    public static final Boolean evaluateEvent(int eventCode, int paramIndex, int value) {
        Event<?, ?, ?, ?> event = getEvent(eventCode);
        if (event != null) {
            return event.getTrigger().evaluate(paramIndex, value);
        }
        return null;
    }

    public static final boolean hasEvent(int type) {
        return getAllEvents().containsKey(type);
    }

    public static final void matchEvents(String query, List<String> entries) {
        Intrinsics.checkParameterIsNotNull(query, "match");
        Intrinsics.checkParameterIsNotNull(entries, "list");
        // The search itself happens in ConfigTagsKt.addMatchingNames, which gets the tags and
        // EventNameMapper to turn codes into names.
        ConfigTagsKt.addMatchingNames(getEventTags(), query, entries, EventNameMapper.INSTANCE);
    }

    public static final AllEvents getAllEvents() {
        Lazy lazy = allEvents;
        KProperty property = delegates[0];
        return (AllEvents) lazy.getValue();
    }

    private static final EventTag[] getEventTags() {
        Lazy lazy = eventTags;
        KProperty property = delegates[1];
        return (EventTag[]) lazy.getValue();
    }

    static {
        KProperty[] properties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(EventRegistry.class, "app_marketNoTrialRelease"), "allEvents", "getAllEvents()Lcom/fenvolia/taskerm/event/AllEvents;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(EventRegistry.class, "app_marketNoTrialRelease"), "eventTags", "getEventTags()[Lcom/fenvolia/taskerm/event/EventTag;"))};
        delegates = properties;
        allEvents = LazyKt.lazy(AllEventsFactory.INSTANCE);
        eventTags = LazyKt.lazy(EventTagsFactory.INSTANCE);
    }
}
