/*
 * Supplies action codes that need a minimum API level: each key is a code and each value is the
 * level that code requires.
 */
package com.fenvolia.taskerm.util;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ActionMinApis extends MinApiLevels {

    @Override
    protected HashMap<Integer, Integer> buildMinApis() {
        return MapsKt.hashMapOf(new Pair<>(511, 23), new Pair<>(731, 26), new Pair<>(249, 28));
    }
}
