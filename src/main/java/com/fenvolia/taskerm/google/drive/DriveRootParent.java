/*
 * A DriveParentId fixed to a null id and DriveFileMode.Normal.
 */
package com.fenvolia.taskerm.google.drive;

public final class DriveRootParent extends DriveParentId {
    public DriveRootParent() {
        super(null, DriveFileMode.Normal);
    }
}
