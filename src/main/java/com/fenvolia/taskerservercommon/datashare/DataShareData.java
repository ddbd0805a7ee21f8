package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The shared item's own data, as the data URI it was exported to.
 */
public final class DataShareData {
    private final String name;
    private final String data;
    private final String extension;

    public DataShareData(String name, String data, String extension) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.name = name;
        this.data = data;
        this.extension = extension;
    }

    // Bit 4 of mask leaves the extension unset
    public DataShareData(String name, String data, String extension, int mask, DefaultConstructorMarker marker) {
        this(name, data, (mask & 4) != 0 ? null : extension);
    }
}
