/*
 * Groups recent usage events by package for lazy evaluation. groupByPackage reverses the list from
 * ContextUtils.getRecentUsageEvents and buckets each event under its package name in a
 * LinkedHashMap. It returns the buckets as (package, events) pairs. invoke delegates to it so the
 * object can serve as a Function0.
 */
package com.fenvolia.taskerm.action.audio;

import android.app.usage.UsageEvents;
import android.content.Context;

import com.fenvolia.taskerm.util.ContextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EventsByPackage extends Lambda implements Function0 {
    final Context context;

    @Override
    public Object invoke() {
        return this.groupByPackage();
    }

    public final List<Pair<String, List<UsageEvents.Event>>> groupByPackage() {
        Iterable events = (Iterable) kotlin.collections.CollectionsKt.reversed((Iterable) ContextUtils.getRecentUsageEvents(this.context, 1200000000L));
        // LinkedHashMap keeps packages in order of first appearance in the reversed list. For
        // reversed events B1, A1, B2, the result is [(B, [B1, B2]), (A, [A1])].
        Map eventsByPackage = new LinkedHashMap();
        Iterator iterator = events.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            UsageEvents.Event event = (UsageEvents.Event) element;
            String packageName = event.getPackageName();
            Object group = eventsByPackage.get(packageName);
            if (group == null) {
                group = new ArrayList();
                eventsByPackage.put(packageName, group);
            }

            ((List) group).add(element);
        }

        return MapsKt.toList(eventsByPackage);
    }

    EventsByPackage(Context context) {
        super(0);
        this.context = context;
    }
}
