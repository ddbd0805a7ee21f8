/*
 * Holds the RTT data entries from one Wi-Fi RTT ranging pass as an ArrayList of RTTData. The
 * RangingResult constructor keeps only results whose status is STATUS_SUCCESS, wraps each in
 * RTTData, drops nulls, and copies the rest into the list. The typed overloads of contains,
 * indexOf, lastIndexOf and remove forward to ArrayList. Their Object overloads answer false or -1
 * for any argument that is not an RTTData, without searching.
 */
package com.fenvolia.taskerm.rtt;

import android.net.wifi.rtt.RangingResult;
import android.support.annotation.Keep;

import kotlin.collections.CollectionsKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public final class RTTDatas extends ArrayList<RTTData> {
    public boolean contains(RTTData data) {
        return super.contains(data);
    }

    public final boolean contains(Object o) {
        // A non-RTTData argument short-circuits to false without any comparison against elements.
        return o instanceof RTTData ? this.contains((RTTData)o) : false;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(RTTData data) {
        return super.indexOf(data);
    }

    public final int indexOf(Object o) {
        return o instanceof RTTData ? this.indexOf((RTTData)o) : -1;
    }

    public int lastIndexOf(RTTData data) {
        return super.lastIndexOf(data);
    }

    public final int lastIndexOf(Object o) {
        return o instanceof RTTData ? this.lastIndexOf((RTTData)o) : -1;
    }

    /**
     * Removal by position goes through removeAt, which casts the removed element to RTTData; an
     * out-of-range index throws as it does in ArrayList.
     */
    public final RTTData remove(int index) {
        return removeAt(index);
    }

    public boolean remove(RTTData data) {
        return super.remove(data);
    }

    public final boolean remove(Object o) {
        return o instanceof RTTData ? this.remove((RTTData)o) : false;
    }

    public RTTData removeAt(int index) {
        return (RTTData)super.remove(index);
    }

    /**
     * getSize reads super.size() directly, so size() and getSize() never call each other in a
     * loop.
     */
    public final int size() {
        return this.getSize();
    }

    public RTTDatas(List<RangingResult> rangingResults) {
        // Example: three results with statuses success, failure, success give a list of two
        // entries, kept in their original order.
        this(toValidRttDatas(rangingResults));
    }

    // Only successful ranging results are turned into RTT data
    private static Collection<RTTData> toValidRttDatas(List<RangingResult> rangingResults) {
        Intrinsics.checkParameterIsNotNull(rangingResults, "rangingResults");
        Collection<RangingResult> successfulResults = new ArrayList<>();
        for (RangingResult result : rangingResults) {
            if (result.getStatus() == RangingResult.STATUS_SUCCESS) {
                successfulResults.add(result);
            }
        }
        // The list is presized to the number of successful results.
        Collection<RTTData> rttDatas = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(successfulResults, 10));
        for (RangingResult result : successfulResults) {
            rttDatas.add(new RTTData(result));
        }
        // Null entries are dropped here, before the collection constructor copies the entries into
        // this instance.
        return (Collection)CollectionsKt.filterNotNull((Collection)rttDatas);
    }

    public RTTDatas(Collection<? extends RTTData> c) {
        super(c);
        Intrinsics.checkParameterIsNotNull(c, "c");
    }

    public RTTDatas() {
    }

    /**
     * Yields one MAC per entry in list order, duplicates included; an empty list gives an empty
     * result.
     */
    public final List<String> getMacs() {
        Collection<String> macs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this, 10));
        for (RTTData data : this) {
            macs.add(data.getMac());
        }
        return (List<String>) macs;
    }
}
