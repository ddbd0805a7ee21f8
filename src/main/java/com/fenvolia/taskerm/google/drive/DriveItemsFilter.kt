/*
 * Sealed, so a when over the three subclasses needs no else branch; none of the subclasses holds
 * state.
 */
package com.fenvolia.taskerm.google.drive

/** Which items a folder listing returns: files and folders, only files, or only folders. */
sealed class DriveItemsFilter

class DriveListBoth : DriveItemsFilter()

class DriveListFilesOnly : DriveItemsFilter()

class DriveListFoldersOnly : DriveItemsFilter()
