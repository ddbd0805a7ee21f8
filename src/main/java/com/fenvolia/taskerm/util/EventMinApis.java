/*
 * Supplies event-side minimum API levels as code-to-level entries, with a single code listed here.
 */
package com.fenvolia.taskerm.util;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class EventMinApis extends MinApiLevels {

    @Override
    protected HashMap<Integer, Integer> buildMinApis() {
        return MapsKt.hashMapOf(new Pair<>(2079, 26));
    }
}
