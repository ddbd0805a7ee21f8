/*
 * Picks apps by position in the usage history grouped per package, where index 0 is the first
 * group built by EventsByPackage. find walks the parsed "last" range of indexes and looks up the
 * package at each index plus a running offset. It skips packages rejected by shouldSet or listed
 * in ignore. The grouping is computed at most once per finder through the lazy appEvents field.
 */
package com.fenvolia.taskerm.action.audio;

import android.app.usage.UsageEvents;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;

public final class UsageEventsAppFinder extends LastParamAction {
    private final Lazy appEvents;

    @Override
    public AppCollection find(String param, String[] ignore, boolean anyMatch, boolean launchableOnly) {
        LastParamAction.LastRange range = this.parseLast(param);
        Iterable<Integer> indexes = (Iterable<Integer>) range.getRange();
        Collection<String> packages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indexes, 10));
        Iterator<Integer> iterator = indexes.iterator();
        // Skipped apps shift the lookup for all following indexes too
        int offset = 0;

        while(iterator.hasNext()) {
            int index = ((IntIterator) iterator).nextInt();
            String selected = null;
            String appPackage = this.getPackageNameAt(index + offset);
            if (appPackage != null) {
                while(true) {
                    if (!shouldSet(appPackage, launchableOnly) && (ignore == null || !ArraysKt.contains(ignore, appPackage))) {
                        selected = appPackage;
                        break;
                    }

                    // Without anyMatch, a rejected package leaves a null for this index; with
                    // anyMatch, the offset grows until a package passes. For range 0..1 where slot
                    // 0 is ignored, index 0 takes slot 1 and index 1 takes slot 2.
                    if (!anyMatch) {
                        break;
                    }

                    ++offset;
                    appPackage = this.getPackageNameAt(index + offset);
                }
            }

            packages.add(selected);
        }

        List packageList = (List) packages;
        return new AppCollection((Collection)distinctOrdered(packageList, !range.getAscending()), null, 2, null);
    }

    private final List<Pair<String, List<UsageEvents.Event>>> getAppEvents() {
        Lazy events = this.appEvents;
        return (List) events.getValue();
    }

    /**
     * getOrNull makes an out-of-range index give null rather than throw.
     */
    private final String getPackageNameAt(int index) {
        Pair entry = (Pair) CollectionsKt.getOrNull(this.getAppEvents(), index);
        return entry != null ? (String) entry.getFirst() : null;
    }

    public UsageEventsAppFinder(Context service) {
        super(service);
        this.appEvents = LazyKt.lazy((Function0)(new EventsByPackage(service)));
    }
}
