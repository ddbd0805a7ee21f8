/*
 * Holds the fields used when creating a Drive item: a name, an optional mime type, parent ids, an
 * optional description and a trashed flag. Name and parents must be non-null, and only mimeType
 * can change after construction.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class DriveCreationOptions {
    private final String description;
    private String mimeType;
    private final String name;
    private final String[] parents;
    private final Boolean trashed;

    public DriveCreationOptions(String name, String mimeType, String[] parents, String description, Boolean trashed) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(parents, "parents");
        this.name = name;
        this.mimeType = mimeType;
        this.parents = parents;
        this.description = description;
        this.trashed = trashed;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public DriveCreationOptions(String name, String mimeType, String[] parents, String description, Boolean trashed, int defaultsMask, DefaultConstructorMarker marker) {
        // Mask bits: 2 makes mimeType null, 4 makes parents empty, 8 makes description null and 16
        // makes trashed null; no bit covers name, so the given name is always kept.
        this(name, (defaultsMask & 2) != 0 ? (String) null : mimeType, (defaultsMask & 4) != 0 ? new String[0] : parents, (defaultsMask & 8) != 0 ? (String) null : description, (defaultsMask & 16) != 0 ? (Boolean) null : trashed);
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final String getName() {
        return this.name;
    }

    public final String[] getParents() {
        return this.parents;
    }

    public final Boolean getTrashed() {
        return this.trashed;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public DriveCreationOptions(String name, String parent, String description) {
        // A null parent becomes an empty array and any other value a one-element array. Mask 18
        // (bits 2 and 16) then makes mimeType and trashed null, while parents and description pass
        // through.
        this(name, null, parent == null ? new String[0] : new String[]{parent}, description, null, 18, null);
        Intrinsics.checkNotNullParameter(name, "name");
    }

    public DriveCreationOptions(String name, String parent, String description, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 4 is read; it makes description null before the three-argument constructor
        // builds the parents array.
        this(name, parent, (defaultsMask & 4) != 0 ? (String) null : description);
    }
}
