/*
 * Holds lookup tables that turn DriveTrashMode and DriveFileLocatorMode constants into small case
 * numbers for switch statements. Each array is indexed by a constant's ordinal and sized to that
 * enum's constant count. Trash and FileId map to 1, Untrash and RemotePath to 2, and any other
 * constant stays 0.
 */
package com.fenvolia.taskerm.action.googledrive;

public final class TrashSwitchMaps {
    public static final int[] $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveTrashMode = new int[DriveTrashMode.values().length];
    public static final int[] $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveFileLocatorMode;

    static {
        $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveTrashMode[DriveTrashMode.Trash.ordinal()] = 1;
        $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveTrashMode[DriveTrashMode.Untrash.ordinal()] = 2;
        $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveFileLocatorMode = new int[DriveFileLocatorMode.values().length];
        $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveFileLocatorMode[DriveFileLocatorMode.FileId.ordinal()] = 1;
        $SwitchMap$com$fenvolia$taskerm$action$googledrive$DriveFileLocatorMode[DriveFileLocatorMode.RemotePath.ordinal()] = 2;
    }
}
