/*
 * Holds the settings for a Google Drive download action as mutable fields, each tagged with an
 * InputOutputArg index. The output class sits at index 0, followed by account, download type, file
 * ID, remote folder, remote file name and local path at 1 to 6. The mask constructor fills in
 * defaults, and the no-argument constructor calls it with every bit set. A fresh instance
 * therefore has null settings and GoogleDriveDownloadOutput.class as its output class.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GoogleDriveDownloadInput {

    @InputOutputArg(getIndex = 1)
    private String account;
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    @InputOutputArg(getIndex = 2)
    private DriveFileIdOrRemotePath downloadType;
    public final DriveFileIdOrRemotePath getDownloadType() {
        return this.downloadType;
    }

    public final void setDownloadType(DriveFileIdOrRemotePath downloadType) {
        this.downloadType = downloadType;
    }

    @InputOutputArg(getIndex = 3)
    private String fileId;
    public final String getFileId() {
        return this.fileId;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @InputOutputArg(getIndex = 4)
    private String remoteFolder;
    public final String getRemoteFolder() {
        return this.remoteFolder;
    }

    public final void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    @InputOutputArg(getIndex = 5)
    private String remoteFileName;
    public final String getRemoteFileName() {
        return this.remoteFileName;
    }

    public final void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    @InputOutputArg(getIndex = 6)
    private String localPath;
    public final String getLocalPath() {
        return this.localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Index 0 is taken by the output class, ahead of the settings numbered 1 to 6.
     */
    @InputOutputArg(getIndex = 0)
    private Class<GoogleDriveDownloadOutput> outputClass;
    public final Class<GoogleDriveDownloadOutput> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<GoogleDriveDownloadOutput> outputClass) {
        this.outputClass = outputClass;
    }


    public GoogleDriveDownloadInput(String account, DriveFileIdOrRemotePath downloadType, String fileId, String remoteFolder, String remoteFileName, String localPath, Class<GoogleDriveDownloadOutput> outputClass) {
        this.account = account;
        this.downloadType = downloadType;
        this.fileId = fileId;
        this.remoteFolder = remoteFolder;
        this.remoteFileName = remoteFileName;
        this.localPath = localPath;
        this.outputClass = outputClass;
    }

    // Default-arguments constructor: each set bit in mask replaces that argument with its default
    public GoogleDriveDownloadInput(String account, DriveFileIdOrRemotePath downloadType, String fileId, String remoteFolder, String remoteFileName, String localPath, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8, 16 and 32 null the first six arguments in order, while bit 64
        // substitutes GoogleDriveDownloadOutput.class rather than null. For example, mask 65 nulls
        // the account, defaults the output class and keeps the other five values. The marker
        // argument is never read.
        this((mask & 1) != 0 ? (String)null : account,
                (mask & 2) != 0 ? (DriveFileIdOrRemotePath)null : downloadType,
                (mask & 4) != 0 ? (String)null : fileId,
                (mask & 8) != 0 ? (String)null : remoteFolder,
                (mask & 16) != 0 ? (String)null : remoteFileName,
                (mask & 32) != 0 ? (String)null : localPath,
                (mask & 64) != 0 ? GoogleDriveDownloadOutput.class : outputClass);
    }

    public GoogleDriveDownloadInput() {
        // 127 is bits 1 through 64 together, so every argument passed here is replaced and the
        // nulls given are ignored.
        this((String)null, (DriveFileIdOrRemotePath)null, (String)null, (String)null, (String)null, (String)null, (Class)null, 127, (DefaultConstructorMarker)null);

    }
}
