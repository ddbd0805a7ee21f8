/*
 * Two ways to point at a Drive item: by file id or by remote path.
 */
package com.fenvolia.taskerm.action.googledrive;

public enum DriveFileIdOrRemotePath {
    FileId,
    RemotePath
}
