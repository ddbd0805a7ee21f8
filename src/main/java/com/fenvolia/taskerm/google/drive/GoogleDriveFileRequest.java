/*
 * Request for a single Drive item by id. The trash flag kept in GoogleDriveRequest stays
 * changeable through its setter, and toString shows the id for use in messages.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GoogleDriveFileRequest extends GoogleDriveRequest {
    private final String id;

    public GoogleDriveFileRequest(String id, boolean enabled) {
        super(enabled, null);
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public GoogleDriveFileRequest(String id, boolean enabled, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 2 is read: mask 2, which the one-argument constructor passes, forces the trash
        // flag to false, while mask 0 keeps enabled.
        this(id, (defaultsMask & 2) != 0 ? false : enabled);
    }

    public GoogleDriveFileRequest(String id) {
        this(id, false, 2, null);
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return "File with Id: " + this.id;
    }
}
