/*
 * Metadata in a shape that uses title and fileSize where DriveMetadataV3 uses name and size; getV3
 * converts it.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DriveMetadataV2 extends DriveMetadata {
    private Long fileSize;
    private final String title;

    public DriveMetadataV2(String id, String mimeType, String webContentLink, String title, Long fileSize) {
        super(id, mimeType, webContentLink);
        Intrinsics.checkNotNullParameter(id, "id");
        this.title = title;
        this.fileSize = fileSize;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public DriveMetadataV2(String id, String mimeType, String webContentLink, String title, Long fileSize, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 2, 4, 8 and 16 make mimeType, webContentLink, title and fileSize null in that
        // order; no bit covers the id.
        this(id, (defaultsMask & 2) != 0 ? (String) null : mimeType, (defaultsMask & 4) != 0 ? (String) null : webContentLink, (defaultsMask & 8) != 0 ? (String) null : title, (defaultsMask & 16) != 0 ? (Long) null : fileSize);
    }

    public final Long getFileSize() {
        return this.fileSize;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public final DriveMetadataV3 getV3() {
        // Maps title to name and fileSize to size. Mask 96 (bits 32 and 64) leaves parents and
        // md5Checksum null in the result, and each call builds a new object.
        return new DriveMetadataV3(getId(), this.title, getMimeType(), getWebContentLink(), this.fileSize, null, null, 96, null);
    }
}
