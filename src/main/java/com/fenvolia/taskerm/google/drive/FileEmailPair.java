/*
 * Immutable pair of a file id and an email address, each rejected when null. It does not override
 * equals or hashCode, so two pairs holding the same values still compare unequal.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public final class FileEmailPair {
    private final String fileId;
    private final String emailAddress;

    public FileEmailPair(String fileId, String emailAddress) {
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        Intrinsics.checkNotNullParameter(emailAddress, "emailAddress");
        this.fileId = fileId;
        this.emailAddress = emailAddress;
    }

    public final String getFileId() {
        return this.fileId;
    }

    public final String getEmailAddress() {
        return this.emailAddress;
    }
}
