/*
 * Filter over Drive items: both kinds, only files, or only folders.
 */
package com.fenvolia.taskerm.action.googledrive;

public enum DriveItemKind {
    Both,
    Files,
    Folders
}
