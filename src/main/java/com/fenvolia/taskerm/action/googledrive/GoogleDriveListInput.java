/*
 * Holds the settings for a Google Drive listing action as mutable fields, each tagged with an
 * InputOutputArg index. The output class sits at 0, then account, source mode, file-or-folder
 * kind, remote folder and query at 1 to 5. The no-argument constructor goes through the mask
 * constructor with all bits set. The result is null settings with DriveMetadatasV3.class as the
 * output class.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.fenvolia.taskerm.google.drive.io.DriveMetadatasV3;

public final class GoogleDriveListInput {

    @InputOutputArg(getIndex = 1)
    private String account;
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }
    @InputOutputArg(getIndex = 2)
    private DriveListSourceMode type;
    public final DriveListSourceMode getType() {
        return this.type;
    }

    public final void setType(DriveListSourceMode type) {
        this.type = type;
    }

    @InputOutputArg(getIndex = 3)
    private DriveItemKind filesOrFolders;
    public final DriveItemKind getFilesOrFolders() {
        return this.filesOrFolders;
    }

    public final void setFilesOrFolders(DriveItemKind filesOrFolders) {
        this.filesOrFolders = filesOrFolders;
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
    private String query;
    public final String getQuery() {
        return this.query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    @InputOutputArg(getIndex = 0)
    private Class<DriveMetadatasV3> outputClass;
    public final Class<DriveMetadatasV3> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<DriveMetadatasV3> outputClass) {
        this.outputClass = outputClass;
    }


    public GoogleDriveListInput(String account, DriveListSourceMode type, DriveItemKind filesOrFolders, String remoteFolder, String query, Class<DriveMetadatasV3> outputClass) {
        this.account = account;
        this.type = type;
        this.filesOrFolders = filesOrFolders;
        this.remoteFolder = remoteFolder;
        this.query = query;
        this.outputClass = outputClass;
    }
    // Default-arguments constructor: each set bit in mask replaces that argument with its default
    public GoogleDriveListInput(String account, DriveListSourceMode type, DriveItemKind filesOrFolders, String remoteFolder, String query, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bits 1 to 16 null account, type, filesOrFolders, remoteFolder and query in that order,
        // and bit 32 substitutes DriveMetadatasV3.class for the output class. With mask 6, for
        // instance, type and filesOrFolders become null and everything else is kept. The marker is
        // never read.
        this((mask & 1) != 0 ? (String)null : account,
                (mask & 2) != 0 ? (DriveListSourceMode)null : type,
                (mask & 4) != 0 ? (DriveItemKind)null : filesOrFolders,
                (mask & 8) != 0 ? (String)null : remoteFolder,
                (mask & 16) != 0 ? (String)null : query,
                (mask & 32) != 0 ? DriveMetadatasV3.class : outputClass);
    }

    public GoogleDriveListInput() {
        // 63 sets all six bits, so the null arguments given here are all replaced by their
        // defaults.
        this((String)null, (DriveListSourceMode)null, (DriveItemKind)null, (String)null, (String)null, (Class)null, 63, (DefaultConstructorMarker)null);
    }
}
