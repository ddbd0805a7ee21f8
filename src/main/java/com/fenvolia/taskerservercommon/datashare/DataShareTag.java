package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.Intrinsics;

/**
 * One tag that shares can be grouped under.
 */
public final class DataShareTag {
    private final String name;

    public DataShareTag(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
    }
}
