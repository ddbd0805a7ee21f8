/*
 * Keyword tag for a set of event codes; the codes array is copied before it reaches ConfigTag, so
 * later changes by the caller don't leak in.
 */
package com.fenvolia.taskerm.event;

import com.fenvolia.taskerm.monitor.ConfigTag;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

final class EventTag extends ConfigTag {
    public EventTag(String tag, int... types) {
        super(tag, (int[]) Arrays.copyOf(types, types.length));
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(types, "codes");
    }
}
