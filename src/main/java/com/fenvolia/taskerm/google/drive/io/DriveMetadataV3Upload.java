/*
 * Adds an uploaded flag, exposed as an output variable, to DriveMetadataV3. The copy constructor
 * takes every field of an existing DriveMetadataV3 except the modified time, which no constructor
 * accepts, so the copy starts with it null. The parents array is the same reference, not a copy.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "gd")
public final class DriveMetadataV3Upload extends DriveMetadataV3 {
    private boolean uploaded;

    public DriveMetadataV3Upload(String id, String name, String mimeType, String webContentLink, Long size, DriveMetadatasV3[] parents, String md5Checksum, boolean uploaded) {
        super(id, name, mimeType, webContentLink, size, parents, md5Checksum);
        Intrinsics.checkNotNullParameter(id, "id");
        this.uploaded = uploaded;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public DriveMetadataV3Upload(String id, String name, String mimeType, String webContentLink, Long size, DriveMetadatasV3[] parents, String md5Checksum, boolean uploaded, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 2 through 64 make the metadata fields null as in DriveMetadataV3; uploaded has no
        // bit and is always taken as given.
        this(id, (defaultsMask & 2) != 0 ? (String) null : name, (defaultsMask & 4) != 0 ? (String) null : mimeType, (defaultsMask & 8) != 0 ? (String) null : webContentLink, (defaultsMask & 16) != 0 ? (Long) null : size, (defaultsMask & 32) != 0 ? (DriveMetadatasV3[]) null : parents, (defaultsMask & 64) != 0 ? (String) null : md5Checksum, uploaded);
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167737, labelResId = 2131167734, name = "uploaded")
    public final boolean getUploaded() {
        return this.uploaded;
    }

    public final void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public DriveMetadataV3Upload(DriveMetadataV3 metadataV3, boolean uploaded) {
        // metadataV3 is read before its null check runs, so a null argument fails in the first
        // getter call instead of in the check.
        this(metadataV3.getId(), metadataV3.getName(), metadataV3.getMimeType(), metadataV3.getWebContentLink(), metadataV3.getSize(), metadataV3.getParents(), metadataV3.getMd5Checksum(), uploaded);
        Intrinsics.checkNotNullParameter(metadataV3, "metadataV3");
    }
}
