/*
 * Locator choice held by GoogleDriveTrashInput.type: a file id or a remote path.
 */
package com.fenvolia.taskerm.action.googledrive;

public enum DriveFileLocatorMode {
    FileId,
    RemotePath
}
