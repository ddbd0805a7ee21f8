/*
 * Wraps one RTTDatas snapshot and compares it against another reading MAC by MAC. matches walks
 * this reading's entries and looks up the entry with the same MAC in the other reading through
 * forMac. It then hands the per-entry comparison, with the threshold, to RTTData.matches.
 */
package com.fenvolia.taskerm.rtt;

import android.support.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

@Keep
public final class RTTReading {
    private final RTTDatas rttDatas;

    public final RTTDatas getRttDatas() {
        return this.rttDatas;
    }

    /**
     * Linear search returning the first entry whose MAC equals mac, or null when none does;
     * areEqual also treats two null MACs as equal.
     */
    private final RTTData forMac(String mac) {
        Iterator iterator = ((Iterable)this.rttDatas).iterator();

        Object found;
        while(true) {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }

            found = iterator.next();
            RTTData it = (RTTData)found;
            if (Intrinsics.areEqual(it.getMac(), mac)) {
                break;
            }
        }

        return (RTTData)found;
    }

    // True when every data entry here has a matching entry with the same MAC in the other reading
    public final boolean matches(RTTReading other, int threshold) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        for (RTTData data : this.rttDatas) {
            RTTData otherData = other.forMac(data.getMac());
            // The check is one-sided: MACs present only in other are ignored, so a.matches(b) can
            // be true while b.matches(a) is false, and an empty reading matches any reading.
            if (otherData == null || !otherData.matches(data, threshold)) {
                return false;
            }
        }
        return true;
    }

    public final List<String> getMacs() {
        return this.rttDatas.getMacs();
    }

public RTTReading(RTTDatas rttDatas) {
    Intrinsics.checkParameterIsNotNull(rttDatas, "rttDatas");
    this.rttDatas = rttDatas;
}
}
