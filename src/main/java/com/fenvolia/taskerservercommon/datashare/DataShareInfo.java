package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * What a data share shows about its item: id, kind, name, description and icon.
 */
public class DataShareInfo {
    private final String id;
    private final DataShareType type;
    private final String name;
    private final String description;
    private final String icon;

    public DataShareInfo(String id, DataShareType type, String name, String description, String icon) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "type");
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.icon = icon;
    }

    // Bit 16 of mask leaves the icon unset
    public DataShareInfo(String id, DataShareType type, String name, String description, String icon, int mask, DefaultConstructorMarker marker) {
        this(id, type, name, description, (mask & 16) != 0 ? null : icon);
    }
}
