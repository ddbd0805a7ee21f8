package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Tag identified only by its id, so two tags with the same id are equal.
 */
public final class DataShareTag extends DataShareBase {
    public DataShareTag(String str, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : str);
    }

    public DataShareTag(String id) {
        super(id);
    }

    public DataShareTag() {
        this(null, 1, null);
    }
}
