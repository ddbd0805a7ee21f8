package com.fenvolia.taskerservercommon.datashare;

import b.f.b.g;

/**
 * Tag identified only by its id, so two tags with the same id are equal.
 */
public final class DataShareTag extends DataShareBase {
    public DataShareTag(String str, int i, g gVar) {
        this((i & 1) != 0 ? null : str);
    }

    public DataShareTag(String id) {
        super(id);
    }

    public DataShareTag() {
        this(null, 1, null);
    }
}
