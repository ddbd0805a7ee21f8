/*
 * Selects apps from usage events that fall between two times derived from a "last" parameter. find
 * parses the parameter into a range and converts its ends with secondsToMillis. It then queries
 * events between timeSince(from) and timeSince(to), falling back to EventsLoader when the window
 * is empty or the bounds are equal. An event repeating the last kept package becomes null before
 * distinctOrdered applies the range direction. The ignore and anyMatch arguments are never read.
 */
package com.fenvolia.taskerm.action.audio;

import android.app.usage.UsageEvents;
import android.content.Context;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RecentEventsAppFinder extends LastParamAction {
    @Override
    public AppCollection find(String param, String[] ignore, boolean anyMatch, boolean launchableOnly) {
        LastParamAction.LastRange range = this.parseLast(param);
        kotlin.ranges.IntRange indexRange = range.getRange();
        long startMillis = TaskerExtensions.secondsToMillis(indexRange.getFirst());
        long endMillis = TaskerExtensions.secondsToMillis(indexRange.getLast());
        Pair<Long, Long> bounds;
        // When isValidRange holds, the converted ends are swapped so from holds the last value and
        // to holds the first; otherwise they keep range order.
        if (TaskerExtensions.isValidRange(indexRange)) {
            bounds = new Pair<>(endMillis, startMillis);
        } else {
            bounds = new Pair<>(startMillis, endMillis);
        }

        long from = ((Number) bounds.component1()).longValue();
        final long to = ((Number) bounds.component2()).longValue();
        // Falls back to the single latest event before the range when the range has none
        final class EventsLoader extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return this.loadEvents();
            }

            public final ArrayList<UsageEvents.Event> loadEvents() {
                UsageEvents.Event event = (UsageEvents.Event) kotlin.collections.CollectionsKt.lastOrNull((List) ContextUtils.getUsageEventsBetween(RecentEventsAppFinder.this.getContext(), TaskerExtensions.timeSince(1200000000L), TaskerExtensions.timeSince(to)));
                ArrayList events;
                if (event != null) {
                    events = CollectionsKt.arrayListOf(new UsageEvents.Event[]{event});
                    if (events != null) {
                        return events;
                    }
                }

                events = new ArrayList<>();
                return events;
            }

            EventsLoader() {
                super(0);
            }
        }

        EventsLoader loader = new EventsLoader();
        List events;
        // Equal bounds mean a zero-width window, so the query is skipped and the fallback loader
        // supplies at most one event.
        if (from != to) {
            events = ContextUtils.getUsageEventsBetween(this.getContext(), TaskerExtensions.timeSince(from), TaskerExtensions.timeSince(to));
            if (events.isEmpty()) {
                events = loader.loadEvents();
            }
        } else {
            events = loader.loadEvents();
        }

        String prevPackage = (String)null;
        Iterable eventList = (Iterable) events;
        Collection<String> packages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(eventList, 10));
        Iterator iterator = eventList.iterator();

        while(iterator.hasNext()) {
            UsageEvents.Event event = (UsageEvents.Event) iterator.next();
            String appPackage = event.getPackageName();
            // An event is kept only when it has a package, differs from the last kept package and
            // fails shouldSet for launchableOnly; every other event adds a null. For events A, A,
            // B, with shouldSet false for both, this yields [A, null, B].
            if (appPackage != null && !Intrinsics.areEqual(prevPackage, appPackage) && !shouldSet(appPackage, launchableOnly)) {
                prevPackage = appPackage;
            } else {
                appPackage = null;
            }

            packages.add(appPackage);
        }

        List packageList = (List) packages;
        // distinctOrdered receives range.getAscending() unchanged, whereas UsageEventsAppFinder
        // passes its negation.
        return new AppCollection((Collection)this.distinctOrdered(packageList, range.getAscending()), null, 2, null);
    }

    public RecentEventsAppFinder(Context service) {
        super(service);
    }
}
