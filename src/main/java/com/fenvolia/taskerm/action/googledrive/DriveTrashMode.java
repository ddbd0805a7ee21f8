/*
 * Choice held by GoogleDriveTrashInput.trashValue: trash the target or untrash it.
 */
package com.fenvolia.taskerm.action.googledrive;

public enum DriveTrashMode {
    Trash,
    Untrash
}
