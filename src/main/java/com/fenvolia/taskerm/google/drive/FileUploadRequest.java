package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.net.UploadContent;

/**
 * Immutable description of one upload; replace, contentName and convertToDoc get defaults through
 * the masked constructor. replace lets an upload overwrite the file of the same name in its folder.
 */
public final class FileUploadRequest {
    private final UploadContent content;
    private final String fileName;
    private final DriveParent parent;
    private final boolean replace;
    private final String contentName;
    private final boolean convertToDoc;

    public FileUploadRequest(UploadContent content, String fileName, DriveParent parent, boolean replace, String contentName, boolean convertToDoc) {
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(contentName, "contenName");
        this.content = content;
        this.fileName = fileName;
        this.parent = parent;
        this.replace = replace;
        this.contentName = contentName;
        this.convertToDoc = convertToDoc;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public FileUploadRequest(UploadContent content, String fileName, DriveParent parent, boolean replace, String contentName, boolean convertToDoc, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 8, 16 and 32 are read. Mask 56 gives replace true, contentName equal to
        // fileName and convertToDoc false; mask 0 keeps every argument.
        this(content, fileName, parent, (defaultsMask & 8) != 0 ? true : replace, (defaultsMask & 16) != 0 ? fileName : contentName, (defaultsMask & 32) != 0 ? false : convertToDoc);
    }

    public FileUploadRequest(UploadContent content, String fileName, DriveParent parent, boolean replace, String contentName) {
        this(content, fileName, parent, replace, contentName, false, 32, null);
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

    public final boolean isReplace() {
        return this.replace;
    }

    public final String getContentName() {
        return this.contentName;
    }

    public final boolean isConvertToDoc() {
        return this.convertToDoc;
    }
}
