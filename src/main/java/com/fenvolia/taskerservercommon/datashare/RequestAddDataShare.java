/*
 * Request carrying one share. Its id, info and exported data must be non-null; replacesId, the
 * public flag and the tag set may each be null. The tag set is stored as given, so later changes
 * to it show in the request.
 */
package com.fenvolia.taskerservercommon.datashare;

import java.util.HashSet;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Asks the data-share server to store one share; replacesId names a share that this one replaces.
 */
public final class RequestAddDataShare {
    private final String id;
    private final DataShareInfo info;
    private final DataShareData data;
    private final String replacesId;
    private final Boolean isPublic;
    private final HashSet<String> tags;

    public RequestAddDataShare(String id, DataShareInfo info, DataShareData data, String replacesId, Boolean isPublic, HashSet<String> tags) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(data, "data");
        this.id = id;
        this.info = info;
        this.data = data;
        this.replacesId = replacesId;
        this.isPublic = isPublic;
        this.tags = tags;
    }

    // Bit 8 of mask leaves replacesId unset
    public RequestAddDataShare(String id, DataShareInfo info, DataShareData data, String replacesId, Boolean isPublic, HashSet<String> tags, int mask, DefaultConstructorMarker marker) {
        // Other mask bits have no effect here, and the id, info and data checks still run in the
        // main constructor.
        this(id, info, data, (mask & 8) != 0 ? null : replacesId, isPublic, tags);
    }
}
