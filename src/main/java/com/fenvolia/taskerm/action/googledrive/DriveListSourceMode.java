/*
 * Source of a Drive listing: a remote folder or a query.
 */
package com.fenvolia.taskerm.action.googledrive;

public enum DriveListSourceMode {
    RemoteFolder,
    Query
}
