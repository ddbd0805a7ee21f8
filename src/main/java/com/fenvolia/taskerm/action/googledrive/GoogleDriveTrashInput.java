/*
 * Holds the arguments of the Drive trash action. The getIndex values, not the declaration order,
 * line each field up with an entry in GoogleDriveTrashAction. The constructor parameter order
 * differs from both, and the masked constructor tests its bits in parameter order. The no-argument
 * constructor passes mask 255, which leaves every field null except outputClass, set to
 * DriveMetadataV3.class. The getters and setters read and write the fields with no checks.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GoogleDriveTrashInput {
    @InputOutputArg(getIndex = 0)
    private Class<DriveMetadataV3> outputClass;
    @InputOutputArg(getIndex = 1)
    private String account;
    @InputOutputArg(getIndex = 3)
    private DriveFileLocatorMode type;
    @InputOutputArg(getIndex = 4)
    private String fileId;
    @InputOutputArg(getIndex = 5)
    private String remoteFolder;
    @InputOutputArg(getIndex = 6)
    private String remoteFileName;
    @InputOutputArg(getIndex = 7)
    private String remoteName;
    @InputOutputArg(getIndex = 2)
    private DriveTrashMode trashValue;

    public GoogleDriveTrashInput() {
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    /**
     * Stores every argument as given, null included, with no validation.
     */
    public GoogleDriveTrashInput(String account, DriveFileLocatorMode type, String fileId, String remoteFolder, String remoteFileName, String remoteName, DriveTrashMode trashValue, Class<DriveMetadataV3> outputClass) {
        this.account = account;
        this.type = type;
        this.fileId = fileId;
        this.remoteFolder = remoteFolder;
        this.remoteFileName = remoteFileName;
        this.remoteName = remoteName;
        this.trashValue = trashValue;
        this.outputClass = outputClass;
    }

    // Each set bit in mask replaces the matching argument with its default.
    public GoogleDriveTrashInput(String account, DriveFileLocatorMode type, String fileId, String remoteFolder, String remoteFileName, String remoteName, DriveTrashMode trashValue, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bits run in parameter order, not getIndex order: 0x40 resets trashValue (index 2) and
        // 0x80 resets outputClass (index 0). For example, mask 0x41 (65) nulls account and
        // trashValue and keeps the other six arguments.
        this((mask & 1) != 0 ? (String) null : account, (mask & 2) != 0 ? (DriveFileLocatorMode) null : type,
                (mask & 4) != 0 ? (String) null : fileId, (mask & 8) != 0 ? (String) null : remoteFolder,
                (mask & 0x10) != 0 ? (String) null : remoteFileName, (mask & 0x20) != 0 ? (String) null : remoteName,
                (mask & 0x40) != 0 ? (DriveTrashMode) null : trashValue,
                (mask & 0x80) != 0 ? DriveMetadataV3.class : outputClass);
    }

    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final DriveFileLocatorMode getType() {
        return this.type;
    }

    public final void setType(DriveFileLocatorMode type) {
        this.type = type;
    }

    public final String getFileId() {
        return this.fileId;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public final String getRemoteFolder() {
        return this.remoteFolder;
    }

    public final void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    public final String getRemoteFileName() {
        return this.remoteFileName;
    }

    public final void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    public final String getRemoteName() {
        return this.remoteName;
    }

    public final void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public final DriveTrashMode getTrashValue() {
        return this.trashValue;
    }

    public final void setTrashValue(DriveTrashMode trashValue) {
        this.trashValue = trashValue;
    }

    public final Class<DriveMetadataV3> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<DriveMetadataV3> outputClass) {
        this.outputClass = outputClass;
    }
}
