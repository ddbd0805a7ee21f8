/*
 * Immutable response returning a list of DataShareTag. A null list throws at construction, and the
 * stored list is the caller's own instance.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerservercommon.datashare.DataShareTag;

import java.util.List;

public final class ResponseGetTags {
    private final List<DataShareTag> tags;

    public ResponseGetTags(List<DataShareTag> tags) {
        Intrinsics.checkParameterIsNotNull(tags, "tags");
        this.tags = tags;
    }

    public final List<DataShareTag> getTags() {
        return this.tags;
    }
}
