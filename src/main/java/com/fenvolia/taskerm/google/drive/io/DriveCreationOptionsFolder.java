/*
 * Creation options whose mime type starts as the folder type from RequestsKt and whose trashed
 * flag stays null. Name and parents are null-checked as in the base class.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DriveCreationOptionsFolder extends DriveCreationOptions {
    public DriveCreationOptionsFolder(String name, String[] parents, String description) {
        // Mask 16 makes only trashed null; mimeType is passed explicitly, so bit 2 stays clear.
        super(name, RequestsKt.getMIME_TYPE_GOOGLE_DRIVE_FOLDER(), parents, description, null, 16, null);
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(parents, "parents");
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public DriveCreationOptionsFolder(String name, String[] parents, String description, int defaultsMask, DefaultConstructorMarker marker) {
        this(name, (defaultsMask & 2) != 0 ? new String[0] : parents, (defaultsMask & 4) != 0 ? (String) null : description);
    }

    public DriveCreationOptionsFolder(String name, String parent) {
        // A null parent gives an empty array, otherwise a one-element array. Mask 4 then drops
        // description, so ("Docs", "abc") gives parents ["abc"] and a null description.
        this(name, parent == null ? new String[0] : new String[]{parent}, null, 4, null);
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
