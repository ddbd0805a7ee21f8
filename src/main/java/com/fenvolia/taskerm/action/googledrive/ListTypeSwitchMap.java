/*
 * Builds two lookup tables from enum ordinals to case numbers. For the list source, RemoteFolder
 * maps to 1 and Query to 2. For the item kind, Both maps to 1, Files to 2 and Folders to 3.
 * Ordinals not assigned keep the array's default 0.
 */
package com.fenvolia.taskerm.action.googledrive;

public final class ListTypeSwitchMap {
  public static final int[] $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveListSourceMode;
  public static final int[] $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveItemKind;

  static {
    int[] arrn = new int[DriveListSourceMode.values().length];
    $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveListSourceMode = arrn;
    arrn[DriveListSourceMode.RemoteFolder.ordinal()] = 1;
    arrn[DriveListSourceMode.Query.ordinal()] = 2;
    int[] kinds = new int[DriveItemKind.values().length];
    $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveItemKind = kinds;
    kinds[DriveItemKind.Both.ordinal()] = 1;
    kinds[DriveItemKind.Files.ordinal()] = 2;
    kinds[DriveItemKind.Folders.ordinal()] = 3;
  }
}
