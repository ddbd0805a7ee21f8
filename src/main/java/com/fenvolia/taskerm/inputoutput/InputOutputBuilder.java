/*
 * Static entry points for Java callers that forward to OutputCollector.addClassOutputs. The second
 * overload mirrors the Kotlin default-argument form, resetting each parameter its mask marks.
 */
package com.fenvolia.taskerm.inputoutput;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Adds the output variables that a class declares to a collector, for callers in Java.
 */
public final class InputOutputBuilder {
    private InputOutputBuilder() {
    }

    public static void addOutputs(OutputCollector<?> outputs, Context context, Class<?> clazz, String prefix, Object obj, boolean isEnabled, ArrayList<Integer> indexes) {
        outputs.addClassOutputs(context, clazz, prefix, obj, isEnabled, indexes);
    }

    /**
     * Defaults overload: bits 4, 8, 16 and 32 leave prefix, obj, isEnabled and indexes at null,
     * null, false and null; 60 leaves them all.
     */
    public static void addOutputs(OutputCollector<?> outputs, Context context, Class<?> clazz, String prefix, Object obj, boolean isEnabled, ArrayList<Integer> indexes, int mask, DefaultConstructorMarker marker) {
        // A mask of 12 passes null for prefix and obj but keeps the given isEnabled and indexes;
        // the marker is never read.
        addOutputs(outputs, context, clazz, (mask & 4) != 0 ? null : prefix, (mask & 8) != 0 ? null : obj,
                (mask & 16) != 0 ? false : isEnabled, (mask & 32) != 0 ? null : indexes);
    }
}
