package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.net.UploadContent;

/**
 * Immutable description of one upload; convert, contentName and replaceExisting get defaults
 * through the masked constructor.
 */
public final class FileUploadRequest {
    private final UploadContent content;
    private final String fileName;
    private final DriveParent parent;
    private final boolean convert;
    private final String contentName;
    private final boolean replaceExisting;

    public FileUploadRequest(UploadContent content, String fileName, DriveParent parent, boolean convert, String contentName, boolean replaceExisting) {
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(contentName, "contenName");
        this.content = content;
        this.fileName = fileName;
        this.parent = parent;
        this.convert = convert;
        this.contentName = contentName;
        this.replaceExisting = replaceExisting;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public FileUploadRequest(UploadContent content, String fileName, DriveParent parent, boolean convert, String contentName, boolean replaceExisting, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 8, 16 and 32 are read. Mask 56 gives convert true, contentName equal to
        // fileName and replaceExisting false; mask 0 keeps every argument.
        this(content, fileName, parent, (defaultsMask & 8) != 0 ? true : convert, (defaultsMask & 16) != 0 ? fileName : contentName, (defaultsMask & 32) != 0 ? false : replaceExisting);
    }

    public final UploadContent getContent() {
        return this.content;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final DriveParent getParent() {
        return this.parent;
    }

    public final boolean isConvert() {
        return this.convert;
    }

    public final String getContentName() {
        return this.contentName;
    }

    public final boolean isReplaceExisting() {
        return this.replaceExisting;
    }
}
