/*
 * Builds a lookup table from each download-type enum ordinal to a case number: FileId maps to 1
 * and RemotePath to 2. Any other ordinal keeps the array's default 0.
 */
package com.fenvolia.taskerm.action.googledrive;

public final class DownloadTypeSwitchMap {
  public static final int[] $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveFileIdOrRemotePath;

  static {
    int[] arrn = new int[DriveFileIdOrRemotePath.values().length];
    $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveFileIdOrRemotePath = arrn;
    arrn[DriveFileIdOrRemotePath.FileId.ordinal()] = 1;
    arrn[DriveFileIdOrRemotePath.RemotePath.ordinal()] = 2;
  }
}
