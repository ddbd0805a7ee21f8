/*
 * Immutable response for a tag deletion that carries a list of DataShareTag. The constructor
 * rejects a null list, and the list is kept by reference rather than copied.
 */
package com.fenvolia.taskerservercommon.response;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerservercommon.datashare.DataShareTag;

import java.util.List;

public final class ResponseDeleteTag {
    private final List<DataShareTag> tags;

    public ResponseDeleteTag(List<DataShareTag> tags) {
        Intrinsics.checkParameterIsNotNull(tags, "tags");
        this.tags = tags;
    }

    public final List<DataShareTag> getTags() {
        return this.tags;
    }
}
